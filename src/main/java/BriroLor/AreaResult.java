package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a range: the cells of an area of a sheet, read when asked, or a fixed array of
 * values (an array constant).
 */
class AreaResult {
    private Area area;
    private Object[][] values;

    public AreaResult(Area area) {
        this.area = area;
    }

    public AreaResult(Object[][] values) {
        this.values = values;
    }

    public Area getArea() {
        return area;
    }

    public boolean isArray() {
        return values != null;
    }

    public int getRowCount() {
        return values != null ? values.length : lastRow() - area.getStartRow() + 1;
    }

    public int getColumnCount() {
        return values != null ? (values.length > 0 ? values[0].length : 0) : area.getEndCol() - area.getStartCol() + 1;
    }

    public int size() {
        return getRowCount() * getColumnCount();
    }

    // A whole column ends at the last row that the sheet holds.
    private int lastRow() {
        if (area.getEndRow() >= Worksheet.maxRowIndex && area.getSheet() != null) {
            return Math.max(area.getStartRow() - 1, Math.min(area.getEndRow(), area.getSheet().getLastRowIndex()));
        }
        return area.getEndRow();
    }

    /** The value at a zero-based position in the range; a formula cell is calculated first. */
    public Object getValue(int row, int col) {
        if (values != null) {
            return values[row][col];
        }
        Cell cell = area.getSheet().getCellTable().getCell(area.getStartRow() + row, area.getStartCol() + col, false);
        return cell == null ? null : cell.resolveValue();
    }

    /**
     * The values row by row; with nonEmptyOnly the empty cells are left out, else each position
     * has its entry (null when empty).
     */
    public Object[] getValues(boolean nonEmptyOnly) {
        int rows = getRowCount(), cols = getColumnCount();
        List<Object> list = new ArrayList<Object>(Math.max(0, rows * cols));
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                Object v = getValue(r, c);
                if (v != null || !nonEmptyOnly) {
                    list.add(v);
                }
            }
        }
        return list.toArray();
    }
}
