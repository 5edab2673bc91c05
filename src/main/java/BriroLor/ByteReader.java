/*
 * Walks a key blob front to back, each read advancing one shared position.
 */
package BriroLor;

/**
 * Reads a key blob of 4-byte big-endian integers and length-prefixed byte strings.
 */
class ByteReader {
  private final byte[] data;
  private int pos;

  public ByteReader(byte[] data) {
    this.data = data;
  }

  public int readInt() {
    if (pos + 4 > data.length) throw new CryptoException2(280, "Unexpected end of key data.");
    int value = ByteUtils.readInt(data, pos, 4);
    pos += 4;
    return value;
  }

  public byte[] readBytes() {
    int length = readInt();
    // A negative or too long length fails with code 280, e.g. length 10 with 6 bytes left after
    // it.
    if (length < 0 || length > data.length - pos) throw new CryptoException2(280, "Unexpected end of key data.");
    pos += length;
    return ByteUtils.subArray(data, pos - length, length);
  }
}
