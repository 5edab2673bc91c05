package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an input in chunks of the buffer size and hands each chunk to the listener, stopping at
 * the maximum length when one is given (above zero).
 */
public class StreamReaderBase
{
  protected InputStream input;
  protected StreamListener listener;
  protected int bufferSize;
  protected int maxLength;
  protected boolean autoClose;

  public StreamReaderBase(InputStream input, StreamListener listener, int bufferSize,
                          int maxLength, boolean autoClose)
  {
    this.input = input;
    this.listener = listener;
    // A size of zero or below falls back to 4096, so read is never handed an empty buffer.
    this.bufferSize = bufferSize > 0 ? bufferSize : 4096;
    this.maxLength = maxLength;
    this.autoClose = autoClose;
  }

  public void readAll() throws IOException {
    byte[] buffer = new byte[bufferSize];
    long total = 0;
    try {
      while (maxLength <= 0 || total < maxLength) {
        // Asks for no more than is left, so the total stops exactly at maxLength. With 10000 and a
        // buffer of 4096, the reads ask for 4096, 4096 and 1808. The cast cannot overflow because
        // the minimum is at most buffer.length.
        int wanted = maxLength > 0 ? (int) Math.min(buffer.length, maxLength - total) : buffer.length;
        int count = input.read(buffer, 0, wanted);
        if (count < 0) {
          break;
        }
        total += count;
        // Each chunk is a new array of exactly count bytes, so the listener may keep it while
        // buffer is reused.
        byte[] chunk = new byte[count];
        System.arraycopy(buffer, 0, chunk, 0, count);
        listener.onBytes(chunk);
      }
    } finally {
      // Runs even when read or the listener throws.
      if (autoClose) {
        input.close();
      }
    }
  }
}
