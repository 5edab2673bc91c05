package BriroLor;

/**
 * Provides information about a column in a query result set.
 *
 */
@SuppressWarnings("serial")
public class ColumnInfo extends ColumnBase
{
    // Field Variables
    private int index;
    /**
     * The no-argument constructor sets every string field to "" and every number to 0, so the
     * getters never return null for an instance built that way.
     */
    private String name;
    private String tableName;
    private String schemaName;
    private String columnLabel;
    private String typeName;
    private int precision;
    private int scale;
    private String remarks;

    /**
     * Creates a new instance of ColumnInfo.
     * @param index1 The column index.
     * @param name1  The column name.
     * @param tableName1 The column table name.
     * @param schemaName1 The column schema name.
     * @param label The column label.
     * @param type1 The column data type.
     * @param precision1 The column precision.
     * @param scale1 The column scale.
     * @param remarks1 The column remarks.
     */
    public ColumnInfo(int index1, String name1, String tableName1, String schemaName1,
                          String label, String type1, int precision1, int scale1, String remarks1)
    {
        // Set column values.
        this.index = index1;
        // The values are stored as given, with no checks, so a null argument is returned unchanged
        // by its getter.
        this.name = name1;
        this.tableName = tableName1;
        this.schemaName = schemaName1;
        this.columnLabel = label;
        this.typeName = type1;
        this.precision = precision1;
        this.scale = scale1;
        this.remarks = remarks1;
    }

    /**
     * Creates a new instance of ColumnInfo.
     */
    public ColumnInfo()
    {
        index = 0;
        name = "";
        tableName = "";
        schemaName = "";
        columnLabel = "";
        typeName = "";
        precision = 0;
        scale = 0;
        remarks = "";
    }

    /**
     * Gets the column index.
     * @return the column index.
     */
    public int getIndex()
    {
        return index;
    }

    /**
     * Gets the column name.
     * @return the column name.
     */
    public String getName()
    {
        return name;
    }

    /**
     * Gets the column table name.
     * @return the column table name.
     */
    public String getTableName()
    {
        return tableName;
    }

    /**
     * Gets the column's schema name.
     * @return the column's schema name.
     */
    public String getSchemaName()
    {
        return schemaName;
    }

    /**
     * Gets the column label.
     * @return the column label.
     */
    public String getColumnLabel()
    {
        return columnLabel;
    }

    /**
     * Gets the column data type.
     * @return the column data type.
     */
    public String getTypeName()
    {
        return typeName;
    }

    /**
     * Gets the column precision.
     * @return the column precision.
     */
    public int getPrecision()
    {
        return precision;
    }

    /**
     * Gets the column scale.
     * @return the column scale.
     */
    public int getScale()
    {
        return scale;
    }

    /**
     * Gets the column's remarks.
     * @return the column's remarks.
     */
    public String getRemarks()
    {
        return remarks;
    }

    /**
     * Creates a new object that is a copy of the current instance.
     * @return A new object that is a copy of the current instance.
     * @exception java.lang.CloneNotSupportedException If cloning is not supported.
     */
    public Object clone() throws CloneNotSupportedException
    {
        // Fields hold only ints and strings, so a shallow copy from the superclass is enough.
        return super.clone();
    }
}
