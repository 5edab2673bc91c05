/*
 * Builds an SSL socket helper for a connection, trying a primary implementation first and falling
 * back to a second. Each helper is an anonymous subclass whose match, log and error callbacks
 * forward to the calling connection.
 */
package BriroLor;

class ConnectionFactory
{
  
  /*==============================================*/
  /* Connection Factory Method                    */
  /*==============================================*/

  public static SslSocketHelper create(final BaseConnection caller, Object parent)
  {
    // A null from the primary builder, caused by any Throwable during its construction, triggers
    // the fallback; if both fail, create returns null.
    SslSocketHelper socket = createPrimary(caller, parent);
    if (socket == null)
    {
      socket = createFallback(caller, parent);
    }
    return socket;
  }
  
  /**
   * Every Throwable from construction is swallowed, Errors included, and the method reports it
   * only as a null result.
   */
  private static SslSocketHelper createFallback(final BaseConnection caller, Object parent)
  {
    try
    {
      return new FallbackSslHelper(caller, parent)
      {
        // Keeps the caller so that every callback below reaches that one connection.
        private final BaseConnection connection = caller;
  
        public void matches(byte[] buffer, String type, String name, String password, boolean[] output)
        {
          connection.match(buffer, type, name, password, output);
        }
  
        // Forwards to the same connection.match as matches, so both callbacks give the same
        // verdict.
        public void matchesAny(byte[] buffer, String type, String name, String password, boolean[] output)
        {
          connection.match(buffer, type, name, password, output);
        }
  
        public void log(String msg)
        {
          connection.logMessage(msg);
        }
  
        public void reportError(MessageException me, Object arg1, Object arg2)
        {
          connection.reportError(me, arg1, arg2);
        }
      };
    }
    catch (Throwable t)
    {
      // Do nothing.
    }
    
    return null;
  }

  /**
   * Mirrors createFallback except for the superclass; a change to the forwarding callbacks must be
   * made in both.
   */
  private static SslSocketHelper createPrimary(final BaseConnection caller, Object parent)
  {
    try
    {
      return new PrimarySslHelper(caller, parent)
      {
        private final BaseConnection connection = caller;
  
        public void matches(byte[] buffer, String type, String name, String password, boolean[] output)
        {
          connection.match(buffer, type, name, password, output);
        }
  
        public void matchesAny(byte[] buffer, String type, String name, String password, boolean[] output)
        {
          connection.match(buffer, type, name, password, output);
        }
  
        public void log(String msg)
        {
          connection.logMessage(msg);
        }
  
        public void reportError(MessageException me, Object arg1, Object arg2)
        {
          connection.reportError(me, arg1, arg2);
        }
      };
    }
    catch (Throwable t)
    {
      // Do nothing.
    }
    
    return null;
  }
  
}
