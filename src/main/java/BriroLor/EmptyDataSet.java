package BriroLor;

import java.sql.SQLException;

/**
 * A result of fixed text values laid out row by row over the given columns, as the type list of
 * the metadata is; with no values it has the columns and no rows.
 */
public class EmptyDataSet extends ResultSetBase {
	private final String[] values;
	private final int width;

	public EmptyDataSet(String[] values, Column[] columns) {
		this.values = values;
		this.width = columns.length;
		this.metaTable = new MetaTable(columns, null);
	}

	@Override
	protected int rowCount() {
		// Each row holds width values, and values left over that do not fill a row are dropped.
		// For example, 7 values over 3 columns give 2 rows. With no columns there are no rows.
		return width == 0 ? 0 : values.length / width;
	}

	@Override
	protected String readValue(int column) throws SQLException {
		if (rowIndex < 0 || rowIndex >= rowCount())
			throw new SQLException("The cursor is not on a row.");
		if (column < 1 || column > width)
			throw new SQLException("Invalid column index: " + column);
		// rowIndex counts from 0 and column counts from 1. With a width of 3, row 1, column 2
		// reads values[1*3 + 2 - 1], which is values[4].
		return values[rowIndex * width + column - 1];
	}
}
