/*
 * Implements NumberCodec by passing number writes and reads to StringBytes.putNumber and
 * getNumber.
 */
package BriroLor;

class UnsafeMemory extends NumberCodec {
  @Override
  public void writeNumber(long address, byte[] inBuffer, int offset, int length) {
    StringBytes.putNumber(address, inBuffer, offset, length);
  }

  @Override
  public long readNumber(byte[] outBuffer, int offset, int length) {
    return StringBytes.getNumber(outBuffer, offset, length);
  }
}
