package BriroLor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

class DerbyDialect extends DbDialect
{
  
  public static final String DRIVER_CLASS = "org.apache.derby.jdbc.EmbeddedDriver";

  public static final String URL_PREFIX = "jdbc:derby:";
  
  /**
   * Used for clean shutdown on JVM shutdown.
   */
  private boolean shutdownHookRegistered;
  
  /**
   * Creates the Dialect targeting DERBY.
   */
  public DerbyDialect()
  {
    shutdownHookRegistered = false;
  }
  
  /*================================================*/
  /* Interface/Superclass Declared Public Methods   */
  /*================================================*/
  
  @Override
  public String getVarcharType(int size)
  {
    // Sizes above 32672 use LONG VARCHAR.
    if (size > 32672) 
    {
      return "LONG VARCHAR";
    }
    return "varchar(" + size + ")";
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
  public Connection connect(String url)
    throws SQLException
  {
    // The hook is registered on the first connect, so Derby is shut down at exit only if it was
    // opened.
    registerShutdownHook(); // Ensure we register the shutdown hook.
    return super.connect(url);
  }
  
  @Override
  public String getQuoteString()
  {
    return "\"";
  }

  @Override
  public boolean supportsLimit()
  {
    return true;
  }
  
  @Override
  public String getSmallIntTypeName()
  {
    return "smallint";
  }

  @Override
  public String getLongTypeName()
  {
    return "bigint";
  }

  @Override
  public String getIntegerTypeName()
  {
    return "integer";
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
  public String getDoubleTypeName()
  {
    return "double";
  }
  
  @Override
  public String getTimestampTypeName()
  {
    return "timestamp";
  }
  
  /*================================================*/
  /* Public Methods                                 */
  /*================================================*/
  /**
   * Close the Derby database cleanly.
   *
   * @throws  SQLException  If the database could not be shutdown.
   */
  public void shutdown()
    throws SQLException
  {
    try
    {
      // A URL with no database name shuts down the whole Derby engine.
      DriverManager.getConnection(URL_PREFIX + ";shutdown=true");
    }
    catch (SQLException se)
    {
      // Derby reports a good engine shutdown as SQLException 50000 with state XJ015; anything else
      // is treated as a real failure.
      if ((se.getErrorCode() != 50000)
          ||  (!("XJ015".equals(se.getSQLState()))))
      {
        throw new SQLException("Derby did not shut down normally");
      }
    }
  }
  
  /*================================================*/
  /* Helper Methods                                 */
  /*================================================*/
  
  /**
   * Registers the shutdown hook if it has not been registered.
   */
  private void registerShutdownHook()
  { 
    // The flag keeps repeated connects from adding more than one hook for each dialect.
    if (!shutdownHookRegistered)
    {
      Runtime.getRuntime().addShutdownHook(new ShutdownThread(this));
      shutdownHookRegistered = true;
    }
  }
  
}
