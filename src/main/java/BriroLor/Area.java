package BriroLor;

/**
* Defines a range of cells in a worksheet.
* 
*/
public class Area
{
    /**
     * Shared marker with no sheet and all bounds -1.
     */
    public static final Area NONE = new Area(null, -1, -1, -1, -1);
    
    private Worksheet sheet;
    private int startRow = -1;
    private int startCol = -1;
    private int endRow = -1;
    private int endCol = -1;
    
    /**
     * Creates a new area object.
     * 
     * @param sheet the worksheet on which the area is found.
     * @param startRow the starting row of the area, inclusive.
     * @param startCol the starting column of the area, inclusive.
     * @param endRow the ending row of the area, inclusive.
     * @param endCol the ending column of the area, inclusive.
     */
    public Area(Worksheet sheet, int startRow, int startCol, int endRow, int endCol)
    {
        // Bounds are normalised, so a corner pair given in either order makes the same area.
        setBounds(sheet, startRow, startCol, endRow, endCol);
    }
    
    /**
     * Creates a new area object.
     * 
     * @param sheet the worksheet on which the area is found.
     * @param address the address string, in the form A1:B2, or C3 for a single-cell range.
     */
    public Area(Worksheet sheet, String address) throws FormulaException
    {
        int sRow = -1, sCol = -1, eRow = -1, eCol = -1;
        String ref1 = null, ref2 = null;
        int ix;
        // A single reference such as C3 is used as both corners, giving a one-cell area.
        if ((ix = address.indexOf(":")) != -1)
        {
            ref1 = address.substring(0, ix);
            ref2 = address.substring(ix + 1);
        }
        else
        {
            ref1 = address;
            ref2 = address;
        }
        int[] val1 = new int[1];
        int[] val2 = new int[1];
        int[] val3 = new int[1];
        int[] val4 = new int[1];
        ValueConverter.parseCellRef(ref1, val1, val2);
        ValueConverter.parseCellRef(ref2, val3, val4);
        sRow = val1[0];
        sCol = val2[0];
        eRow = val3[0];
        eCol = val4[0];
        setBounds(sheet, sRow, sCol, eRow, eCol);
    }
    
    private void setBounds(
            Worksheet sheet,
            int startRow,
            int startCol,
            int endRow,
            int endCol)
    {
        this.sheet = sheet;
        this.startRow = startRow;
        this.startCol = startCol;
        this.endRow = endRow;
        this.endCol = endCol;
        // After these swaps start is never greater than end, which getRowCount and getColumnCount
        // rely on.
        if (this.startRow > this.endRow)
        {
            int temp = this.startRow;
            this.startRow = this.endRow;
            this.endRow = temp;
        }
        if (this.startCol > this.endCol)
        {
            int temp = this.startCol;
            this.startCol = this.endCol;
            this.endCol = temp;
        }
    }
    
    /**
     * Checks if a cell is in the area.
     * 
     * @param sheet worksheet
     * @param row row
     * @param col column
     * @return True if the cell is in the area, False otherwise.
     */
    public boolean contains(
            Worksheet sheet,
            int row,
            int col)
    {
        // The sheet is compared by identity, so an equal but different Worksheet object does not
        // match.
        return (this.sheet == sheet && row >= startRow && row <= endRow && col >= startCol && col <= endCol);
    }
    
    /**
     * Retrieves the worksheet for the area.
     * 
     * @return the worksheet.
     */
    public Worksheet getSheet()
    {
        return this.sheet;
    }
    
    /**
     * Retrieves the 0-based index of the first row of the area.
     * 
     * @return The starting row of the area.
     */
    public int getStartRow()
    {
        return this.startRow;
    }
    
    /**
     * Retrieves the 0-based index of the first column of the area.
     * 
     * @return The starting column of the area.
     */
    public int getStartCol()
    {
        return this.startCol;
    }
    
    /**
     * Retrieves the 0-based index of the last row of the area.
     * 
     * @return The ending row of the area.
     */
    public int getEndRow()
    {
        return this.endRow;
    }
    
    /**
     * Retrieves the 0-based index of the last column of the area.
     * 
     * @return The ending column of the area.
     */
    public int getEndCol()
    {
        return this.endCol;
    }
    
    /**
     * Retrieves the number of rows in the area.
     * 
     * @return The number of rows in the area.
     */
    public int getRowCount()
    {
        // For rows 2 to 4 this gives 4 - 2 + 1 = 3.
        return endRow - startRow + 1;
    }
    
    /**
     * Retrieves the number of columns in the area.
     * 
     * @return The number of columns in the area.
     */
    public int getColumnCount()
    {
        return endCol - startCol + 1;
    }
    
    /**
     * Retrieves the full address of the area, including the worksheet name (if present).
     * 
     * @return The address of the range
     */
    public String getAddress()
    {
        StringBuffer address = new StringBuffer();
        if (this.sheet != null)
        {
            address.append(this.sheet.getName());
            address.append("!");
        }
        address.append(this.toString());
        return address.toString();
    }
    
    /**
     * Returns a string representation of the area.
     * 
     * @return A string representation of the area.
     */
    @Override
    public String toString()
    {
        StringBuffer address = new StringBuffer();
        address.append(ValueConverter.columnName(startCol));
        // Rows are stored 0-based but written 1-based, so row 0 prints as 1.
        address.append(startRow + 1);
        address.append(":");
        address.append(ValueConverter.columnName(endCol));
        address.append(endRow + 1);
        // A single cell still prints with both corners, for example C3:C3.
        return address.toString();
    }
    
    /**
     * Checks if two area objects cover the same cells.
     * 
     * @param object other object.
     * @return True if the area is the same, False otherwise.
     */
    @Override
    public boolean equals(Object object)
    {
        if (object == null) {
            return false;
        }
        if (!(object instanceof Area)) {
            return false;
        }
        Area area = (Area)object;
        // The sheet is not compared, so the same bounds on different sheets are equal.
        return (
            area.getStartRow() == startRow &&
            area.getEndRow() == endRow &&
            area.getStartCol() == startCol &&
            area.getEndCol() == endCol);
    }
};
