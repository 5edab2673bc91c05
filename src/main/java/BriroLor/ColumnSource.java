package BriroLor;

/**
 * Where a table's column list comes from: its declared columns, the data rows, or the script's
 * info block.
 */
enum ColumnSource {
	FROM_COLUMNS,
	FROM_DATA,
	FROM_SCRIPTINFO
}
