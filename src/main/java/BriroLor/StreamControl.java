package BriroLor;

import java.io.IOException;

/**
 * Output side of a stream that buffers single bytes before passing them on.
 */
interface StreamControl {
  public void writeBytes(byte[] b, int off, int len) throws IOException;

  public void writeByte(int b) throws IOException;

  /**
   * Passes on any single bytes still held in the buffer.
   */
  public void flush() throws IOException;

  public void close() throws IOException;
}
