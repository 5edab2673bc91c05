/*
 * Keeps one worksheet row's cells in a list sorted by column, and finds, creates, removes and
 * serializes them. getOrCreateCell keeps that order by appending past the last cell or inserting
 * at a binary-searched position. It shares a cursor, lastOffset, on the worksheet's cell table, so
 * cells read left to right can skip the search. addCell appends at the end, so callers must supply
 * increasing columns to keep the order. toXml writes nothing for a row whose cells are all empty.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

public class Row implements CellLike {
	
	private List<Cell> cells = new ArrayList<Cell>();
	private Worksheet worksheet;
	public int rowIndex;
	private XmlElement rowElement;
	
	public Row(Worksheet worksheet, int rowIndex) {
		this.rowIndex = rowIndex;
		this.worksheet = worksheet;
		this.cells = new ArrayList<Cell>();
	}
	
	/**
	 * Finds the cell at the given column in this row, optionally creating it.
	 * The last cell and the cached offset of the cell table are checked first,
	 * then the cells are searched by binary search. Assumes the cells are kept
	 * in column order.
	 */
	public Cell getOrCreateCell(int colIndex, boolean create) {
		
		// In an empty row the new cell becomes the only entry, so the order holds trivially.
		if (this.cells.size() == 0) {
			if (create == false)
				return null;
			Cell cell = new Cell(this.worksheet, this.rowIndex, (short)colIndex);
			this.cells.add(cell);
			return cell;
		} else {
			int size = this.cells.size() - 1;
			Cell lastCell = this.cells.get(size);
			if (colIndex == lastCell.column) {
				return lastCell;
			} else if (colIndex > lastCell.column) {
				if (create == false)
					return null;
				Cell cell = new Cell(this.worksheet, this.rowIndex, (short)colIndex);
				this.cells.add(cell);
				return cell;
			} else {
				// lastOffset points just after the previous hit. When cells are looked up in
				// ascending column order, the next cell is found here and the cursor advances
				// without a search.
				if (this.worksheet.getCellTable().lastOffset < size) {
					Cell cell = this.cells.get(this.worksheet.getCellTable().lastOffset);
					if (cell.column == colIndex) {
						this.worksheet.getCellTable().lastOffset++;
						return cell;
					}
				}
				int index = 0;
				int offset = -1;
				// This is a binary search over positions index..size. For example, with columns
				// 1,4,7 and a target of 5: offset 1 (4<5) sets index 2, offset 2 (7>5) sets size
				// 1, and the loop ends with offset 2.
				while (index <= size) {
					offset = (index + size) / 2;
					Cell cell = cells.get(offset);
					if (cell.column == colIndex) {
						this.worksheet.getCellTable().lastOffset = offset + 1;
						return cell;
					} else if (cell.column > colIndex) {
						size = offset - 1;
					} else {
						index = offset + 1;
					}
				}
				if (create == false)
					return null;
				// offset is the last probed slot, and the new cell goes after it only when that
				// slot's column is smaller. In the 1,4,7 example, 7>5 so the insert happens at 2,
				// giving 1,4,5,7.
				if (colIndex > this.cells.get(offset).column) {
					offset++;
				}
				Cell cell = new Cell(this.worksheet, this.rowIndex, (short)colIndex);
				this.worksheet.getCellTable().lastOffset = offset + 1;
				this.cells.add(offset, cell);
				return cell;
			}
		}
	}
	
	public Cell addCell(int columnIndex) {
		Cell cell = new Cell(this.worksheet, this.rowIndex, (short)columnIndex);
		cells.add(cell);
		return cell;
	}
	
	/**
	 * index is a position in the list, not a column number.
	 */
	public Cell getCell(int index) {
		return this.cells.get(index);
	}
	
	public Cell getFirstCell() {
		if (this.cells.size() <= 0)
			return null;
		return this.cells.get(0);
	}
	
	public Cell getLastCell() {
		if (this.cells.size() <= 0)
			return null;
		return this.cells.get(this.cells.size() - 1);
	}
	
	public boolean isBlank() {
		boolean isBlank = true;
		for (Cell cell : cells)
			if (!cell.isEmpty()) {
				isBlank = false;
				break;
			}
		return isBlank;
	}
	
	public void removeCell(int index) {
		this.cells.remove(index);
	}

	public int getCellCount() {
		return this.cells.size();
	}

	public void setRowElement(XmlElement rowElement) {
		this.rowElement = rowElement;
	}
	
	/**
	 * Blank rows yield an empty string. A row without a stored element gets a fresh one, and r is
	 * written one-based because rowIndex is zero-based.
	 */
	public String toXml() {
		if (isBlank())
			return "";
		XmlBuilder builder = new XmlBuilder("row");
		if (rowElement == null)
			rowElement = XmlElement.createWithName("row");
		rowElement.setAttribute("r", (rowIndex + 1) + "");
		builder.append(rowElement.toXml());
		for (Cell cell : cells)
			builder.append(cell.toXml());
		builder.endElement();
		return builder.toString();
	}

}
