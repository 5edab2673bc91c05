package belvomex.excelops;

import BriroLor.Area;
import BriroLor.Cell;
import BriroLor.CellValueType;
import BriroLor.Formatter;
import BriroLor.Row;
import BriroLor.ValueConverter;
import BriroLor.SheetListener;
import BriroLor.Worksheet;

import java.util.Arrays;
import java.util.Date;

import belvomex.RSBContext;
import belvomex.RSBException;

/**
 * This class represents a work-sheet table that has a list of columns and rows.
 * A column is a vertical range in the work-sheet and a row is a horizontal range.
 * The columns of a sheet table are auto discovered.
 *
 */
class SheetTable implements SheetListener
{
    private Worksheet worksheet;
    private Area range;
    private HeaderPosition headerLocation;
    private CellValueType[] columnTypes;
    private int maxRow = -1;
    private boolean hasHeader;
    private String criteria;
    private String logFile;
    // Whether the workbook's formulas are recalculated (and a read saves the results back).
    boolean recalculate = false;
    // This flag is set when any cell is changed.
    boolean dirty = false;
    // Whether automatically discover column types. If this is false, all cell values
    // are returned as strings.
    boolean detectTypes = true;
    // The mode to process empty-text cells
    EmptyTextMode emptyTextMode;
    private String[] customHeaders = new String[0];
    private String[] headers = null;
    private int firstRow;
    private int rowCount;


    /**
     * Marks this table as changed.
     */
    public void onCellChanged(int row, int col)
    {
        this.dirty = true;
    }

    /**
     * Counts only rows at or after the first row of the range, and stops reading the sheet once
     * more than maxRow rows have been seen.
     */
    public void onRowProcessed(int row)
    {
        if (row < firstRow) { return; }
        rowCount++;
        if (rowCount > maxRow)
        {
            worksheet.finishReading();
        }
    }

    /**
     * Must run after range, maxRow, header location, hasHeader and criteria are set, because it
     * derives the row listener switch from all of them.
     */
    public void reset()
    {
        // Reset the first row.
        firstRow = -1;
        rowCount = 0;
        if (range != null)
        {
            firstRow = range.getStartRow();
            // Default the max row to the row count of the range.
            if (maxRow == -1)
            {
                maxRow = range.getRowCount();
            }
        }

        // Early stop is allowed only for horizontal layouts with a known row limit, no criteria,
        // and either no header or partial reads enabled; a criteria filter needs every row, so
        // stopping early would drop matches.
        worksheet.rowListenerEnabled = ((headerLocation == HeaderPosition.Top || headerLocation == HeaderPosition.None)
                && maxRow != -1
                && (!hasHeader || worksheet.getWorkbook().getEvalContext().partialReadEnabled)
                && (criteria == null || criteria.length() <= 0)
        );
    }

    /**
     * Attaches this instance to a work-sheet.
     * @param sheet
     */
    public void attach(Worksheet sheet)
    {
        this.worksheet = sheet;
        sheet.setListener(this);
    }

    /**
     * Gets the worksheet associated with this sheet table.
     * @return
     */
    public Worksheet getWorksheet()
    {
        return this.worksheet;
    }

    /**
     * Computed once and cached; later calls return the first result even if the range changes.
     */
    private void loadColumnTypes()
    {
        if (this.columnTypes != null) { return; }

        if (this.headerLocation == HeaderPosition.None || this.headerLocation == HeaderPosition.Top)
        {
            this.columnTypes = new CellValueType[range.getEndCol() - range.getStartCol() + 1];
            Arrays.fill(this.columnTypes, CellValueType.Str);
            if (!detectTypes) { return; }
            int headerRow = range.getStartRow();
            // With a Top header, types are taken from the first data row below it rather than the
            // header text.
            if (headerLocation == HeaderPosition.Top) { headerRow++; }
            Row row = worksheet.getCellTable().getOrCreateRow(headerRow, false);
            if (row == null)
            {
                return;
            }
            for (int col = range.getStartCol(); col <= range.getEndCol(); col++)
            {
                Cell cell = row.getOrCreateCell(col, false);
                this.columnTypes[col - range.getStartCol()] = detectType(cell);
            }
        }
        else
        {
            // For vertical layouts, each row of the range holds one column.
            this.columnTypes = new CellValueType[range.getEndRow() - range.getStartRow() + 1];
            Arrays.fill(this.columnTypes, CellValueType.Str);
            if (!detectTypes) { return; }
            int headerCol = range.getStartCol();
            // For Left headers the type sample is the first data column to the right of the header
            // column.
            if (headerLocation == HeaderPosition.Left) { headerCol++; }
            for (int row = range.getStartRow(); row <= range.getEndRow(); row++)
            {
                Row rr = worksheet.getCellTable().getOrCreateRow(row, false);
                Cell cell = null;
                if (rr != null)
                {
                    cell = rr.getOrCreateCell(headerCol, false);
                }
                this.columnTypes[row - range.getStartRow()] = detectType(cell);
            }
        }
    }

    /**
     * An absent or empty cell counts as text. General cells are tried as number, then date, then
     * boolean, so a value that parses as a number is never typed as a date.
     */
    private CellValueType detectType(Cell cell)
    {
        if (cell == null || cell.getValue() == null || cell.getValue().equals(""))
        {
            return CellValueType.Str;
        }
        boolean is1904 = this.worksheet.getWorkbook().getEvalContext().isRecalcOnOpen();
        if (cell.getValueType() == CellValueType.General)
        {
            if (ValueConverter.tryParseNumber(cell.getValue(), new double[1], is1904, false, true, false, false, false))
            {
                return CellValueType.Number;
            }
            if (ValueConverter.tryParseDate(cell.getValue(), new Date[1], is1904, false))
            {
                return CellValueType.DateTime;
            }
            if (ValueConverter.tryParseBoolean(cell.getValue(), new boolean[1], is1904, false, false, false, true))
            {
                return CellValueType.Boolean;
            }
            return CellValueType.Str;
        }
        return cell.getValueType();
    }

    /**
     * Builds a RowSet object from this sheet table.
     * @return
     */
    public RowSet buildRowSet()
    {
        this.loadColumnTypes();
        RowSet rowset;
        // Bottom and Right fall through the switch untouched, so their whole range is read as data
        // in row order.
        int row0 = range.getStartRow(), col0 = range.getStartCol();
        int row1 = range.getEndRow(), col1 = this.range.getEndCol();
        boolean transposed = false;
        switch (headerLocation)
        {
        case None:
            break;
        case Top:
            row0++;
            break;
        case Left:
            col0++;
            transposed = true;
            break;
        case NoneVertical:
            transposed = true;
            break;
        }
        // A row missing from the sheet leaves a null entry, which RowSet treats as an empty row.
        Object[][] data = new Object[(row1 - row0 + 1)][];
        for (int row = row0; row <= row1 ; row++)
        {
            Row rr = this.worksheet.getCellTable().getOrCreateRow(row, false);
            if (rr != null)
            {
                data[row - row0] = new Object[col1 - col0 + 1];
                for (int col = col0; col <= col1; col++)
                {
                    Cell cell = rr.getOrCreateCell(col, false);
                    if (cell != null)
                    {
                        data[row - row0][col - col0] = cell.getValue();
                    }
                }
            }
        }
        rowset = new RowSet(this, data);
        rowset.setColumnNames(getColumnNames());
        rowset.setColumnTypes(columnTypes);
        rowset.transposed = transposed;
        return rowset;
    }

    /**
     * Fills the out put fields for the columns. The supported output fields are:
     * <ul>
     * <li><b>ColumnName</b> the name of the column</li>.
     * <li><b>DataType</b> the data type of the column, one of: <i>int</i>, <i>string</i>, <i>bool</i>, <i>double</i>, <i>datetime</i>.</li>
     * </ul>
     * @param out
     * @throws RSBException
     */
    public void outputColumns(RSBContext out) throws RSBException
    {
        this.loadColumnTypes();
        String[] cols = this.getColumnNames();

        String colName = "ColumnName";
        String colType = "DataType";

        // The first column is the ID column.
        {
            out.setOutput(colName, "Id");
            out.setOutput(colType, "int");
            out.pushItem();
        }
        for (int i = 0; i < cols.length; i++)
        {
            out.setOutput(colName, cols[i]);
            switch (this.columnTypes[i])
            {
            case Boolean:
                out.setOutput(colType, "bool");
                break;
            case Number:
                out.setOutput(colType, "double");
                break;
            case DateTime:
                out.setOutput(colType, "datetime");
                break;
            default:
                out.setOutput(colType, "string");
                break;
            }
            out.pushItem();
        }
    }

    /**
     * Returns the list of column names.
     * @return the list of column names.
     */
    public String[] getColumnNames()
    {
        // Names are cached on first call and not rebuilt if the range or custom headers change
        // afterwards.
        if (headers != null)
        {
            // the headers are cached.
            return headers;
        }
        int row0 = this.range.getStartRow(), col0 = this.range.getStartCol();
        int row1 = this.range.getEndRow(), col1 = this.range.getEndCol();
        switch (headerLocation)
        {
        case Top:
        case None:
            if (headerLocation == HeaderPosition.Top)
            {
                // The headers are in the top row.
                headers = new String[col1 - col0 + 1];
                Row row = this.worksheet.getCellTable().getOrCreateRow(row0, false);
                if (row != null)
                {
                    for (int col = col0; col <= col1; col++)
                    {
                        int ccol = col - col0;
                        // Custom headers override only the leading columns; for example three
                        // custom names on a five-column range replace columns 0 to 2 and the rest
                        // come from the sheet.
                        if (ccol < customHeaders.length)
                        {
                            headers[ccol] = customHeaders[ccol];
                        }
                        else
                        {
                            Cell cell = row.getOrCreateCell(col, false);
                            if (cell == null
                                    || Formatter.isNullOrEmpty(cell.getDisplayText()))
                            {
                                headers[ccol] = ValueConverter.columnName(col);
                            }
                            else
                            {
                                headers[ccol] = cell.getDisplayText();
                            }
                        }
                    }
                }
            }
            // Reached for None, or when the Top header row does not exist in the sheet.
            if (headers == null)
            {
                // The header row is not available, we will name the columns by A, B, C ...
                headers = new String[col1 - col0 + 1];
                for (int col = col0; col <= col1; col++)
                {
                    headers[col - col0] = ValueConverter.columnName(col);
                }
            }
            break;
        case Left:
        case NoneVertical:
            if (headerLocation == HeaderPosition.Left)
            {
                headers = new String[row1 - row0 + 1];
                for (int row = row0; row <= row1; row++)
                {
                    int crow = row - row0;
                    if (crow < customHeaders.length)
                    {
                        headers[crow] = customHeaders[crow];
                        continue;
                    }
                    // Get the content in the first column as header.
                    Row rr = this.worksheet.getCellTable().getOrCreateRow(row, false);
                    String name = null;
                    if (rr != null)
                    {
                        Cell cell = rr.getOrCreateCell(col0, false);
                        if (cell != null)
                        {
                            String dis = cell.getDisplayText();
                            if (dis != null && dis.length() > 0)
                            {
                                name = dis;
                            }
                        }
                    }
                    if (name == null)
                    {
                        // Row names are one-based, so sheet row index 4 becomes "R5".
                        name = "R" + (row +1);
                    }
                    headers[crow] = name;
                }
            }
            if (headers == null)
            {
                headers = new String[row1 - row0 + 1];
                for (int row = row0; row <= row1; row++)
                {
                    headers[row - row0] = "R" + (row +1);
                }
            }
            break;
        }

        // The returned names exclude the Id column itself but are deduplicated against it and each
        // other.
        headers = withIdColumn(headers);
        return headers;
    }

    private static String[] withIdColumn(String[] headers)
    {
        // Id is placed first so that any column literally named Id gets renamed instead of the Id
        // column.
        String[] result = new String[headers.length+1];
        result[0] = "Id";
        // Copy the rest of headers to the new array.
        System.arraycopy(headers, 0, result, 1, headers.length);
        // Make sure the column names are unique.
        System.arraycopy(UniqueNames.makeUnique(result), 1, headers, 0, headers.length);
        return headers;
    }

    /**
     * Sets the range of the table that contains the cells of the columns and rows.
     * @param range
     */
    public void setRange(Area range)
    {
        this.range = range;
    }

    /**
     * Gets the range of the table that contains the cells of the columns and rows.
     * @return
     */
    public Area getRange()
    {
        return this.range;
    }

    /**
     * Sets the header location.
     * @param location the location of the headers
     */
    public void setHeaderLocation(HeaderPosition location)
    {
        this.headerLocation = location;
    }

    /**
     * Gets the location of the headers.
     * @return
     */
    public HeaderPosition getHeaderLocation()
    {
        return this.headerLocation;
    }

    /**
     * Gets the maximum row count.
     * @return
     */
    public int getMaxRow()
    {
        return maxRow;
    }

    /**
     * Sets the maximum row count.
     * @param maxRow
     */
    public void setMaxRow(int maxRow)
    {
        this.maxRow = maxRow;
    }

    public void setHasHeader(boolean hasHeader)
    {
        this.hasHeader = hasHeader;
    }

    public void setRecalculate(boolean recalculate)
    {
        this.recalculate = recalculate;
    }

    public void setCriteria(String criteria)
    {
        this.criteria = criteria;
    }

    public void setCustomHeaders(String[] customHeaders)
    {
        this.customHeaders = customHeaders;
    }

    /**
     * Gets the name of the log file.
     * @return
     */
    public String getLogFile()
    {
        return this.logFile;
    }

    /**
     * Sets the name of the log file.
     * @param logFile
     */
    public void setLogFile(String logFile)
    {
        this.logFile = logFile;
    }

    /**
     * Returns whether this sheet table has a logfile associated with it.
     * @return
     */
    public boolean hasLogFile()
    {
        return (this.logFile != null) && (this.logFile.length() > 0);
    }
}
