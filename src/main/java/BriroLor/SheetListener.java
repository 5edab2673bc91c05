package BriroLor;

/**
 * Told of cell changes and of each row read while a worksheet loads.
 */
public interface SheetListener {
	/**
	 * Called once for each changed cell.
	 */
	void onCellChanged(int row, int col);

	/**
	 * Called once for each row read while a worksheet loads.
	 */
	void onRowProcessed(int row);
}
