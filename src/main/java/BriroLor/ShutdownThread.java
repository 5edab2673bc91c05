package BriroLor;

/**
 * Attempts to cleanly shutdown DERBY with a shutdown hook.
 */
class ShutdownThread extends Thread
{
  
  private DerbyDialect target;
  
  public ShutdownThread(DerbyDialect dialect)
  {
    this.target = dialect;
  }
  
  /**
   * Runs at JVM exit; any failure is ignored so shutdown goes on.
   */
  @Override
  public void run()
  {
    try
    {
      if (target != null)
      {
        target.shutdown();
      }
    }
    catch (Exception dre)
    {
      // do nothing.
    }
  }
  
}
