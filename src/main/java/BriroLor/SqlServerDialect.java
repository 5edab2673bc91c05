/*
 * Supplies SQL Server column type names, driver settings and value limits to the generic database
 * dialect.
 */
package BriroLor;

import java.sql.Timestamp;
import java.sql.Types;

class SqlServerDialect extends DbDialect
{
    /**
     * The deprecated Timestamp constructor takes years after 1900 and 0-based months. These bounds
     * are 9999-12-31 23:59:59 and 1753-01-01 12:00:00.
     */
    public static final Timestamp maxDateTime = new Timestamp(9999 - 1900, 11, 31, 23, 59, 59, 0);
    public static final Timestamp minDateTime = new Timestamp(1753 - 1900,  0,  1, 12,  0,  0, 0);

    public static final String DRIVER_CLASS = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
    public static final String URL_PREFIX   = "jdbc:sqlserver:";

    public SqlServerDialect()
    {
    }

    @Override
    public String getTimestampTypeName()
    {
        return "datetime2";
    }

    @Override
    public String getDoubleTypeName()
    {
        return "float";
    }

    @Override
    public String getLongTypeName()
    {
        return "bigint";
    }

    @Override
    public String getDecimalTypeName()
    {
        return "decimal";
    }

    @Override
    public String getTimeTypeName()
    {
        return "time";
    }

    @Override
    public String getIntegerTypeName()
    {
        return "int";
    }

    @Override
    public String getSmallIntTypeName()
    {
        return "smallint";
    }

    @Override
    public String getVarcharType(int length)
    {
        // The cut-off is 4000: a length of 4000 gives nvarchar(4000) and 4001 gives nvarchar(max).
        if (length > 4000)
            return "nvarchar(max)";
        else
            return "nvarchar(" + length + ")";
    }

    @Override
    public String getDriverClass()
    {
        return DRIVER_CLASS;
    }

    @Override
    public String getUrlPrefix()
    {
        return URL_PREFIX;
    }

    @Override
    public String getQuoteString()
    {
        // Only the opening bracket is returned as the quote string.
        return "[";
    }

    @Override
    public Object sanitizeValue(Object value, int columnType)
    {
        Object rslt = value;

        switch(columnType)
        {
        case Types.DATE:
        case Types.TIMESTAMP:
            // Non-Timestamp values and all other column types pass through unchanged.
            if(value instanceof Timestamp)
            {
                Timestamp ts = (Timestamp)value;
                // An out-of-range timestamp becomes null; for example, 1700-05-01 is before the
                // minimum and is dropped.
                if(ts.after(maxDateTime) || ts.before(minDateTime))
                    rslt = null;
            }
            break;
        default:
            break;
        }
        return rslt;
    }
}
