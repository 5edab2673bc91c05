package BriroLor;

import java.io.ByteArrayOutputStream;

/**
 * Gathers bytes into one growing array.
 */
class ByteCollector extends ByteArrayOutputStream {
  /**
   * Bytes are appended after those already gathered; the array grows as needed.
   */
  public void append(byte[] data, int offset, int length) {
    write(data, offset, length);
  }

  public void add(byte value) {
    write(value);
  }
}
