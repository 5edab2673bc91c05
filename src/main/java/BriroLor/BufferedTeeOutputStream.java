package BriroLor;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Buffers single bytes and writes them to an output stream and/or a byte sink.
 */
public class BufferedTeeOutputStream implements StreamControl {

	/**
	 * Writes every byte both to the stream and to the sink; either of them may be null.
	 */
	Vector pendingChunks = new Vector();
	Vector marks = new Vector();
  
  long bytesWritten = 0L;
  private OutputStream out = null;
  private ByteSink listener = null;

  
  /** Buffer for single bytes; its filled length is {@link #bufferLen}.
   */
  byte buffer[] = new byte [1000];
  
  /**
   * The content of buffer.
   */
  int bufferLen = 0;
  
  public void onMessage(String msg) {
    
  }

  public BufferedTeeOutputStream(OutputStream out, ByteSink sink) {
    this.out = out;
    this.listener = sink;
  }

  public boolean hasFeature(String a) {
    return false;
  }

  public void onStart() {
  }

  public boolean isActive() {
    return true;
  }

  /**
   * Writes a <code>len</code> bytes array to the output stream.
   */
  public void writeBytes(byte[] b, int off, int len) throws IOException {
    // write out the buffered bytes first
    if (bufferLen > 0) {
      if (out != null) {
        out.write(buffer, 0, bufferLen);
      }
  
      if (listener != null) {
        listener.write(buffer, 0, bufferLen);
      }
        
      bufferLen = 0;
    }
    
    // Calling with a length of zero only flushes the buffer, which is why b may be null here.
    if (len != 0) {
      if (out != null) {
        out.write(b, off, len);
      }
  
      if (listener != null) {
        listener.write(b, off, len);
      }
    }
  }

  private boolean closeOnClose = false; 
  
  /**
   * Sets whether {@link #close()} also closes the underlying stream.
   */
  public void setCloseOnClose(boolean closeOnClose) {
    this.closeOnClose = closeOnClose;
  }

	/**
  	 * Writes a byte to the output stream.
  	 */
	public void writeByte(int bb) throws IOException {
	    // copy byte to buffer
	    if (bufferLen == buffer.length) {// out of free buffer space?
	      if (out != null) {
	        out.write(buffer, 0, buffer.length);
	      }
	  
	      if (listener != null) {
	        listener.write(buffer, 0, buffer.length);
	      }
	      
	      bufferLen = 0;
	    }
	    
	    buffer[bufferLen++] = (byte)bb;
	}

  public void flush() throws IOException {
    // Flushing sends the buffered bytes to both targets, but only the stream itself is flushed.
    writeBytes(null, 0, 0); // empty buffer
    
    if (out != null) {
      out.flush();
    }
  }

  /** 
   * Writes out the buffer and closes the underlying stream
   * if closeOnClose is set.
   */
  public void close() throws IOException {
    writeBytes(null, 0, 0); // empty buffer
    
    // The sink is never closed, and the stream is closed only when asked for.
    if (out != null && closeOnClose) {
      out.close();
    }
  }

}
