package belvomex.excelops;

class ColumnSpec
{
    /**
     * The name of the column.
     */
    public String name;

    /**
     * The label of the column.
     */
    public String label;
    /**
     * The format of the column name.
     */
    public String format;
    /**
     * Whether this column is required.
     */
    public boolean required;
}
