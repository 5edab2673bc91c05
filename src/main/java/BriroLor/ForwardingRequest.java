package BriroLor;

/**
 * Process request that forwards its events to a listener.
 */
public class
ForwardingRequest extends StdioProcess 
	{
  /**
   * Initializes object.
   */
  public ForwardingRequest (Object listen, Object buffer)
    {
    super (buffer);
    // A listener of any other type is ignored, and every forward method then does nothing.
    if (listen instanceof ByteStreamListener)
      listener = (ByteStreamListener)listen;
    try
      {
      // Exceptions are swallowed here because a fixed default size is not expected to be rejected.
      setBufferSize (512);
      }
    catch (ComponentException e)
      {
      /* Do nothing, as default parameters should not cause this exception. */
      }
    }
    
  /**
   * Returns the text last sent to the command's input.
   */
  public String bindServerSocket () {
    return getWorkingDir ();
  }
  
  /**
   * Sends the text to the command's input.
   */
  public void setName (String value) {
    setWorkingDir (value);
  }  
  
  public String getValue () {
    return getEnvironment ();
  }
  
  public void setValue (String value) {
    setEnvironment (value);
  }
  
  public void forwardInfo (int level, String message) {
    if (listener != null) {
      listener.onInfo (level, message);
    }
  }
  
  /**
   * Only type, severity and class name reach the listener; the method name is dropped.
   */
  public void forwardEvent (String type, int severity, String className, String methodName) {
    if (listener != null) {
      listener.onRecord (type, severity, className);
    }
  }
  
  public void forwardWarning (int severity, String className) {
    if (listener != null) {
      listener.onWarning (severity, className);
    }
    // The command is cleared on every warning, even when no listener is set.
    command = "";
  }
  
  public void forwardWrite (byte[] data, boolean tunnel) {
    if (listener != null) {
      listener.onBuffer (data, tunnel);
    }
  }
  
  public void forwardFlush (byte[] data, boolean final_) {
    if (listener != null) {
      listener.onData (data, final_);
    }
    // The base class sees each flush after the listener, so both receive the data.
    super.forwardFlush (data, final_);
  }
  
  public void forwardLog (int level, String message) {
    if (listener != null) {
      listener.onError (level, message);
    }
  }  
  
  private ByteStreamListener listener = null;
  
}
