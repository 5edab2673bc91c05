/*
 * Keeps written blocks in an array that grows to fit any write offset; reads run forward from
 * their own position, which writes never move.
 */
package BriroLor;

/**
 * Block access to a growing byte array; reads go forward from the start.
 */
class ByteBlockAccessor extends BlockAccessor {
  private byte[] data = new byte[0];
  private int length;
  private int readPos;

  @Override
  public void writeAt(long offset, byte[] buffer, int boffset, int len) {
    int needed = (int) offset + len;
    // Grows to at least double the old size, so repeated appends copy rarely; any gap before
    // offset stays zero.
    if (needed > data.length) data = java.util.Arrays.copyOf(data, Math.max(needed, data.length * 2));
    System.arraycopy(buffer, boffset, data, (int) offset, len);
    length = Math.max(length, needed);
  }

  @Override
  public long readAt(byte[] buffer, int boffset, int len) {
    // Once every written byte has been read, this returns 0 rather than -1.
    int count = Math.min(len, length - readPos);
    System.arraycopy(data, readPos, buffer, boffset, count);
    readPos += count;
    return count;
  }

}
