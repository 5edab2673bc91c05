package BriroLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * What differs between the cache databases: driver, connect, identifier quoting, column type names
 * and how values are bound. Drivers without a dialect of their own (SQLite) use these defaults.
 */
class DbDialect
{
  /**
   * Shared instances; see forDriver.
   */
  private static final DbDialect DERBY = new DerbyDialect();
  private static final DbDialect ORACLE = new OracleDialect();
  private static final DbDialect SQLSERVER = new SqlServerDialect();

  private String driverClass;

  protected DbDialect()
  {
  }

  /**
   * Only the default dialect gets its class here. Dialects built with the protected constructor
   * must override getDriverClass, because forDriver calls it on each of them.
   */
  private DbDialect(String driverClass)
  {
    this.driverClass = driverClass;
  }

  /**
   * The known dialects are shared, so Derby registers its shutdown hook once however many cache
   * connections open.
   */
  public static DbDialect forDriver(String driverName)
  {
    // The match ignores case. A null name matches none.
    DbDialect[] known = { DERBY, ORACLE, SQLSERVER };
    for (DbDialect dialect : known)
    {
      if (dialect.getDriverClass().equalsIgnoreCase(driverName))
      {
        return dialect;
      }
    }
    // A driver with no dialect gets a new default dialect on every call; it is not shared.
    return new DbDialect(driverName);
  }

  public String getDriverClass()
  {
    return driverClass;
  }

  public String getUrlPrefix()
  {
    return "jdbc:";
  }

  public String getName()
  {
    return getDriverClass();
  }

  public Connection connect(String url)
    throws SQLException
  {
    try
    {
      // Loading the class lets a driver register itself with DriverManager before the connection
      // is made.
      Class.forName(getDriverClass());
    }
    catch (ClassNotFoundException e)
    {
      // A missing driver is reported as an SQLException, like any other connect failure.
      throw new SQLException("Cannot find the JDBC driver " + getDriverClass() + ".", e);
    }
    return DriverManager.getConnection(url);
  }

  /**
   * The tables of the connection's current schema; every schema when the driver reports none.
   */
  public String[] listTables(Connection connection)
    throws SQLException
  {
    List<String> names = new ArrayList<String>();
    // A null schema from getSchema puts no limit on the schema. "%" matches every name, and only
    // the type TABLE is listed, so views are left out.
    ResultSet tables = connection.getMetaData().getTables(null, connection.getSchema(), "%", new String[] { "TABLE" });
    try
    {
      while (tables.next())
      {
        names.add(tables.getString("TABLE_NAME"));
      }
    }
    finally
    {
      // Closed even when reading a row fails.
      tables.close();
    }
    return names.toArray(new String[names.size()]);
  }

  public String getQuoteString()
  {
    return "\"";
  }

  /**
   * Every identifier is quoted by default.
   */
  public boolean quoteOnlyWhenNeeded()
  {
    return false;
  }

  /**
   * By default no LIMIT clause is written.
   */
  public boolean supportsLimit()
  {
    return false;
  }

  /**
   * Placeholders are the positional "?".
   */
  public String getBindPrefix()
  {
    return "?";
  }

  public boolean supportsNamedBinds()
  {
    return false;
  }

  /**
   * The value as the database can store it for a column of the given java.sql.Types code; null
   * stores NULL.
   */
  public Object sanitizeValue(Object value, int columnType)
  {
    return value;
  }

  public String getVarcharType(int length)
  {
    return "varchar(" + length + ")";
  }

  /**
   * By default a boolean is stored in a smallint column.
   */
  public String getBooleanTypeName()
  {
    return getSmallIntTypeName();
  }

  public String getSmallIntTypeName()
  {
    return "smallint";
  }

  public String getIntegerTypeName()
  {
    return "integer";
  }

  public String getLongTypeName()
  {
    return "bigint";
  }

  public String getDoubleTypeName()
  {
    return "double";
  }

  public String getDecimalTypeName()
  {
    return "decimal";
  }

  public String getNumericTypeName()
  {
    return "numeric";
  }

  // Date values carry a time of day, so they are stored as timestamps.
  public String getDateTypeName()
  {
    return getTimestampTypeName();
  }

  public String getTimeTypeName()
  {
    return "time";
  }

  public String getTimestampTypeName()
  {
    return "timestamp";
  }
}
