package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a worksheet, kept sorted by row index. The range edits carry the names that
 * CellChangeManager calls them by: insertRange removes columns, deleteRange inserts columns,
 * mergeRange inserts rows and clearRange removes rows.
 */
public class RowStore {
	private Worksheet worksheet;
	private List<Row> rows = new ArrayList<Row>();
	/**
	 * Where Row expects the next cell of an in-order sweep.
	 */
	public int lastOffset = 0;

	public RowStore(Worksheet worksheet) {
		this.worksheet = worksheet;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * The index is the position in the store, not the row index.
	 */
	public Row getRow(int index) {
		return rows.get(index);
	}

	/**
	 * Binary search over rows kept sorted by rowIndex. A missing row gives null, or with create a
	 * new Row is inserted.
	 */
	public Row getOrCreateRow(int rowIndex, boolean create) {
		int low = 0;
		int high = rows.size() - 1;
		// Rows come in ascending order while a sheet loads, so the end is checked first.
		if (high >= 0 && rows.get(high).rowIndex < rowIndex)
			low = high + 1;
		while (low <= high) {
			int middle = (low + high) / 2;
			Row row = rows.get(middle);
			if (row.rowIndex == rowIndex)
				return row;
			if (row.rowIndex < rowIndex)
				low = middle + 1;
			else
				high = middle - 1;
		}
		if (!create)
			return null;
		Row row = new Row(worksheet, rowIndex);
		// low now points at the first row with a larger index, so inserting there keeps the list
		// sorted.
		rows.add(low, row);
		return row;
	}

	public Cell getCell(int rowIndex, int colIndex, boolean create) {
		Row row = getOrCreateRow(rowIndex, create);
		if (row == null)
			return null;
		return row.getOrCreateCell(colIndex, create);
	}

	public String serialize() {
		StringBuffer sb = new StringBuffer();
		for (Row row : rows)
			sb.append(row.toXml());
		return sb.toString();
	}

	public void insertRange(int index, int count) {
		for (Row row : rows) {
			// Walks backwards so that removeCell does not shift a cell not yet checked.
			for (int i = row.getCellCount() - 1; i >= 0; i--) {
				int column = row.getCell(i).column;
				if (column >= index && column < index + count)
					row.removeCell(i);
			}
			// Cells right of the removed block move left: index 2, count 3 drops columns 2 to 4,
			// and column 5 becomes 2.
			for (int i = 0; i < row.getCellCount(); i++)
				row.getCell(i).shiftColumn(index + count, -count);
		}
		// Cell positions have changed, so an in-order sweep starts over.
		lastOffset = 0;
	}

	public void deleteRange(int index, int count) {
		for (Row row : rows)
			for (int i = 0; i < row.getCellCount(); i++)
				row.getCell(i).shiftColumn(index, count);
		lastOffset = 0;
	}

	public void mergeRange(int index, int count) {
		for (Row row : rows)
			shiftRow(row, index, count);
	}

	public void clearRange(int index, int count) {
		// Walks backwards so rows.remove(i) leaves unvisited positions intact. Rows inside the
		// block are dropped; later rows move up by count.
		for (int i = rows.size() - 1; i >= 0; i--) {
			Row row = rows.get(i);
			if (row.rowIndex >= index && row.rowIndex < index + count)
				rows.remove(i);
			else
				shiftRow(row, index + count, -count);
		}
	}

	private static void shiftRow(Row row, int index, int offset) {
		// Rows before index keep their index and cells.
		if (row.rowIndex < index)
			return;
		row.rowIndex += offset;
		for (int i = 0; i < row.getCellCount(); i++)
			row.getCell(i).shiftRow(index, offset);
	}
}
