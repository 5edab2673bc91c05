package BriroLor;

/**
 * Writes a number into a byte range and reads it back; the subclass picks the byte layout.
 */
abstract class NumberCodec {
  /**
   * Writes into buffer[offset] up to buffer[offset + length - 1]; readNumber reads that same
   * range.
   */
  public abstract void writeNumber(long value, byte[] buffer, int offset, int length);

  public abstract long readNumber(byte[] buffer, int offset, int length);
}
