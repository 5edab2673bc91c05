package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * A row's cells are kept sorted by column index, which the searches in getOrCreateCell depend on.
 */
public class Row implements CellLike {
	
	private List<ReferenceVisitor> cells = new ArrayList<ReferenceVisitor>();
	private Worksheet worksheet;
	public int rowIndex;
	private XmlElement rowElement;
	
	public Row(Worksheet worksheet, int rowIndex) {
		this.rowIndex = rowIndex;
		this.worksheet = worksheet;
		this.cells = new ArrayList<ReferenceVisitor>();
	}
	
	/**
	 * Finds the cell at the given column in this row, optionally creating it.
	 * The last cell and the cached offset of the cell table are checked first,
	 * then the cells are searched by binary search. Assumes the cells are kept
	 * in column order.
	 */
	public ReferenceVisitor getOrCreateCell(int colIndex, boolean create) {
		
		if (this.cells.size() == 0) {
			if (create == false)
				return null;
			ReferenceVisitor refVisitor = new ReferenceVisitor(this.worksheet, this.rowIndex, (short)colIndex);
			this.cells.add(refVisitor);
			return refVisitor;
		} else {
			int size = this.cells.size() - 1;
			ReferenceVisitor refVisitor = this.cells.get(size);
			// This fast path handles appending in ascending column order, which is the order cells
			// come in during load.
			if ((int)colIndex == (int)refVisitor.columnIndex) {
				return refVisitor;
			} else if ((int)colIndex > (int)refVisitor.columnIndex) {
				if (create == false)
					return null;
				ReferenceVisitor refVisitor1 = new ReferenceVisitor(this.worksheet, this.rowIndex, (short)colIndex);
				this.cells.add(refVisitor1);
				return refVisitor1;
			} else {
				// lastOffset is shared through the cell table and guesses the next cell for an
				// in-order sweep. On a hit it advances by one.
				if (this.worksheet.getCellTable().lastOffset < size) {
					ReferenceVisitor refVisitor1 = this.cells.get(this.worksheet.getCellTable().lastOffset);
					if (refVisitor1.columnIndex == colIndex) {
						this.worksheet.getCellTable().lastOffset++;
						return refVisitor1;
					}
				}
				int index = 0;
				int offset = -1;
				while (index <= size) {
					offset = (index + size) / 2;
					ReferenceVisitor refVisitor1 = cells.get(offset);
					if (refVisitor1.columnIndex == colIndex) {
						this.worksheet.getCellTable().lastOffset = offset + 1;
						return refVisitor1;
					} else if (refVisitor1.columnIndex > colIndex) {
						size = offset - 1;
					} else {
						index = offset + 1;
					}
				}
				if (create == false)
					return null;
				// When the search misses, offset is the last probed slot. Stepping past it when
				// the new column is larger keeps the list sorted. For example, with columns [2,
				// 5], inserting 4 probes 2 at slot 0, then inserts at slot 1.
				if ((int)colIndex > (int)this.cells.get(offset).columnIndex) {
					offset++;
				}
				ReferenceVisitor refVisitor1 = new ReferenceVisitor(this.worksheet, this.rowIndex, (short)colIndex);
				this.worksheet.getCellTable().lastOffset = offset + 1;
				this.cells.add(offset, refVisitor1);
				return refVisitor1;
			}
		}
	}
	
	/**
	 * Appends without keeping column order. Callers must add columns in ascending order.
	 */
	public ReferenceVisitor addCell(int columnIndex) {
		ReferenceVisitor refVisitor = new ReferenceVisitor(this.worksheet, this.rowIndex, (short)columnIndex);
		cells.add(refVisitor);
		return refVisitor;
	}
	
	public ReferenceVisitor getCell(int index) {
		return this.cells.get(index);
	}
	
	public ReferenceVisitor getFirstCell() {
		if (this.cells.size() <= 0)
			return null;
		return this.cells.get(0);
	}
	
	public ReferenceVisitor getLastCell() {
		if (this.cells.size() <= 0)
			return null;
		return this.cells.get(this.cells.size() - 1);
	}
	
	public boolean isBlank() {
		boolean isBlank = true;
		for (ReferenceVisitor cell : cells)
			if (!cell.isBlank()) {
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
	 * Blank rows are omitted. The r attribute is rewritten one-based from rowIndex.
	 */
	public String toXml() {
		if (isBlank())
			return "";
		XmlBuilder builder = new XmlBuilder("row");
		if (rowElement == null)
			rowElement = XmlElement.createWithName("row");
		rowElement.setAttribute("r", (rowIndex + 1) + "");
		builder.append(rowElement.render());
		for (ReferenceVisitor cell : cells)
			builder.append(cell.toXml());
		builder.endElement();
		return builder.toString();
	}

}
