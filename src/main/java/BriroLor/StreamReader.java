/*
 * Reads an input stream through its base class and registers itself with the listener at
 * construction, so the listener must not be null. drain reads everything and drops any
 * IOException.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

public class StreamReader extends StreamReaderBase
{
  public StreamReader(InputStream input,
                      StreamListener listener, int bufferSize,
                      int maxLength, boolean autoClose)
  {
    super(input, listener, bufferSize, maxLength, autoClose);
    
    listener.setReader(this);
  }
  
  public void drain() {
    try {
      readAll();
    } catch (IOException e) {}
  }
}
