/*
 * Holds the raw cell values that SheetTable.buildRowSet copied from a range, and returns them one
 * logical row at a time. Each returned row holds typed values after a leading row ID. When
 * transposed, each inner array is one table column, so logical row n is gathered as rows[i][n].
 * Before getRow is used, setColumnNames and setColumnTypes must be called, and they add the ID
 * slot at index 0. The owner supplies the range, header location, emptyTextMode and workbook
 * context that getRow and convertCell read.
 */
package belvomex.excelops;

import BriroLor.Area;
import BriroLor.CellValueType;
import BriroLor.ValueConverter;

import java.util.Date;

/**
 * This class represents a table data set. The data is stored as a 2 dimensional array.
 *
 */
class RowSet
{
    /**
     * Inner arrays are null where the sheet row did not exist. getRow converts non-transposed rows
     * in place, so a stored row holds converted values after it is first read.
     */
    private Object[][] rows;
    /**
     * Index 0 belongs to the ID column. convertCell may switch an entry to Str after one failed
     * conversion, and that type then holds for every later cell in the column.
     */
    private CellValueType[] columnTypes;
    private String[] columnNames;
    SheetTable owner;
    /**
     * buildRowSet sets this for the Left and NoneVertical header layouts.
     */
    boolean transposed = false;

    public RowSet(SheetTable owner, Object[][] rows)
    {
        this.rows = rows;
        this.owner = owner;
    }

    public int rowCount()
    {
        if (transposed)
        {
            // In transposed mode the count is taken from the first inner array, so rows[0] must be
            // non-null here.
            return rows[0].length;
        }
        return rows.length;
    }

    public void setColumnNames(String[] names)
    {
        // Slot 0 is reserved so that data column i lines up with name i+1. For example, {A,B}
        // becomes {ID,A,B}.
        this.columnNames = new String[names.length + 1];
        this.columnNames[0] = "ID";
        System.arraycopy(names, 0, this.columnNames, 1, names.length);
    }

    public String[] getColumnNames()
    {
        return this.columnNames;
    }

    public void setColumnTypes(CellValueType[] types)
    {
        this.columnTypes = new CellValueType[types.length + 1];
        // The ID slot is typed Number. convertCell reads columnTypes[i+1] for data column i, so
        // this array must be one longer than a row.
        this.columnTypes[0] = CellValueType.Number;
        System.arraycopy(types, 0, this.columnTypes, 1, types.length);
    }

    public CellValueType[] getColumnTypes()
    {
        return this.columnTypes;
    }

    public Object[] getRow(int index)
    {
        Object[] rowobj;
        boolean empty = false;
        Object temp = null;
        if (transposed)
        {
            rowobj = new Object[rows.length];
            empty = true;
            // A null inner array leaves its slot null. The row counts as empty, and null is
            // returned, only if every inner array is null.
            for (int i = 0; i < rows.length; i++)
            {
                if (rows[i] != null)
                {
                    rowobj[i] = rows[i][index];
                    empty = false;
                }
            }
            if (empty)
            {
                rowobj = null;
            }
        }
        else
        {
            rowobj = rows[index];
        }
        if (rowobj == null)
        {
            return rowobj;
        }
        for (int i = 0; i < rowobj.length ; i++)
        {
            // The index is offset by one to skip the ID type at slot 0.
            rowobj[i] = this.convertCell(i+1, rowobj[i]);
        }
        // Add the row IDs.
        Object[] out = new Object[rowobj.length + 1];
        Area range = owner.getRange();
        int row = -1;
        if (transposed)
        {
            // The ID is the row's sheet position plus one. For example, range start row 4, index 0
            // and a Top header give 4+0+1 = 5, then 6 after the header skip below. In transposed
            // mode the start column is used instead.
            row = index + range.getStartCol() + 1;
        }
        else
        {
            row = index + range.getStartRow() + 1;
        }
        switch(owner.getHeaderLocation())
        {
        // Only Top and Left headers take the first row or column of the range, so only they move
        // the data one place further. Bottom and Right get no adjustment.
        case Top:
        case Left:
            // Skip the header row or column.
            row++;
            break;
        default:
            break;
        }
        out[0] = row;
        System.arraycopy(rowobj, 0, out, 1, rowobj.length);
        return out;
    }

    /**
     * Converts a cell to the desired type.
     * @param col
     * @param cell
     * @return
     */
    private Object convertCell(int col, Object cell)
    {
        CellValueType type = this.columnTypes[col];
        boolean is1904 = owner.getWorksheet().getWorkbook().getEvalContext().isRecalcOnOpen();
        if (cell != null)
        {
            switch (type)
            {
            case Boolean:
                boolean[] bv = new boolean[1];
                if (ValueConverter.tryParseBoolean(cell, bv, is1904, false, true, false, true))
                {
                    // Booleans are returned as the integers 1 or 0, not as Boolean objects.
                    return bv[0] ? 1 : 0;
                }
                // On a parse failure the cell keeps its raw value and falls through to the text
                // handling below.
                columnTypes[col] = CellValueType.Str;
                break;
            case Number:
                if (ValueConverter.isNumeric(cell))
                {
                    // Values that are already numeric pass through unchanged. Anything else is
                    // parsed into a double.
                    return cell;
                }
                double[] ret = new double[1];
                if (ValueConverter.tryParseNumber(cell, ret, is1904, false, true, false, false, false))
                {
                    return ret[0];
                }
                columnTypes[col] = CellValueType.Str;
                break;
            case DateTime:
                if (cell instanceof Date)
                {
                    return cell;
                }
                ret = new double[1];
                Date[] date = new Date[1];
                // Numeric text is first read as a number and then turned into a date from that
                // number. Other text is parsed directly as a date string.
                if (ValueConverter.isNumeric(cell.toString()))
                {
                    ValueConverter.tryParseNumber(cell.toString(), ret, is1904, false, true, false, false, false);
                    if (ValueConverter.tryParseDate(ret[0], date, is1904, false))
                    {
                        return date[0];
                    }
                }
                else
                {
                    if (ValueConverter.tryParseDate(cell.toString(), date, is1904, false))
                    {
                        return date[0];
                    }
                }
                columnTypes[col] = CellValueType.Str;
                break;
            }
        }
        // The type is read again because the switch may have changed it to Str. A null cell never
        // changes the type.
        type = this.columnTypes[col];
        if (type == CellValueType.Str
                || type == CellValueType.SharedString
                || type == CellValueType.InlineString
                || type == CellValueType.Unkown
                || type == CellValueType.Error
                )
        {
            // The empty-text rule applies only to text-like column types. Number, Boolean and
            // DateTime cells are left as converted.
            switch (owner.emptyTextMode)
            {
            case EmptyAsNull:
                // The assignment in the condition also trims the value, so kept text comes back as
                // its trimmed string. For example, "  a " becomes "a", while "   " or null becomes
                // null.
                if (cell != null && !(cell = cell.toString().trim()).equals(""))
                {
                }
                else
                {
                    cell = null;
                }
                break;
            case NullAsEmpty:
                // Only null is replaced with an empty string. Whitespace is kept as it is.
                if (cell == null)
                {
                    cell = "";
                }
                break;
            case AsIs:
            default:
                // nothing to do.
                break;
            }
        }
        return cell;
    }
}
