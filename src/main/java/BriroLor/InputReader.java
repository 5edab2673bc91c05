package BriroLor;

/**
 * Reads a key blob of 4-byte big-endian integers and length-prefixed blocks through a block
 * accessor that the data is appended to.
 */
class InputReader {
  /**
   * Runs during construction, before a subclass's own fields are set, so an override of
   * createAccessor must not rely on them.
   */
  private final BlockAccessor accessor = createAccessor();
  private long written;

  InputReader() {
  }

  InputReader(byte[] data) {
    append(data, 0, data.length);
  }

  protected BlockAccessor createAccessor() {
    return new ByteBlockAccessor();
  }

  public void append(byte[] data, int offset, int length) {
    accessor.writeAt(written, data, offset, length);
    // Appends after all the bytes written so far.
    written += length;
  }

  public byte[] readBytes(int count) {
    // A length with its top bit set reads as negative and is rejected here.
    if (count < 0) throw new MessageException(280, "Invalid block length in key data.");
    byte[] bytes = new byte[count];
    if (accessor.readAt(bytes, 0, count) != count) throw new MessageException(280, "Unexpected end of key data.");
    return bytes;
  }

  public int readInt() {
    return ByteUtils.readInt(readBytes(4), 0, 4);
  }

  /** Reads a block: its 4-byte length, then its bytes. */
  public byte[] readBlock() {
    // For 00 00 00 03 followed by three bytes, returns those three.
    return readBytes(readInt());
  }

  /** Skips the leading block that names the key type. */
  public void skipHeader() {
    readBlock();
  }
}
