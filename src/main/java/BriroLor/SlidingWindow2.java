/*
 * Keeps a circular byte window whose size must be a power of two, because positions wrap with mask
 * = size - 1. The write calls advance pos and add to filled, and drainTo removes the oldest filled
 * bytes in order.
 */
package BriroLor;

public class SlidingWindow2 {
  private int size = 0;
  private int mask = 0;
  private byte[] window = null;
  private int filled = 0;
  private int pos = 0;

  public SlidingWindow2(int size) {
    this.size = size;
    this.mask = (size - 1);
    this.window = new byte[size];
  }

  public void putByte(int b) {
    this.filled += 1;

    this.window[(this.pos++)] = ((byte)b);
    this.pos &= this.mask;
  }

  private void copyBytes(int srcPos, int length, int distance) {
    for (int i = 0; i < length; i++) {
      this.window[(this.pos++)] = this.window[(srcPos++)]; this.pos &= this.mask;
      srcPos &= this.mask;
    }
  }

  public void copyMatch(int length, int distance) {
    this.filled += length;
    // Copies length bytes from distance back. For size 8, pos 2 and distance 3, srcPos = (2 - 3) &
    // 7 = 7, which wraps, so the copy goes byte by byte with masking.
    int srcPos = (this.pos - distance & this.mask);

    // ranges that wrap around the end of the buffer are copied byte by byte
    if ((srcPos > this.size - length) || (this.pos >= this.size - length))
    {
      copyBytes(srcPos, length, distance);
    }
    else {
      // When the source overlaps the destination, copying forward byte by byte repeats the
      // pattern; distance 1 and length 4 writes the last byte four times.
      if (length > distance) {
        for (int i = 0; i < length; i++) {
          this.window[(this.pos++)] = this.window[(srcPos + i)];
        }
      }
      else {
        System.arraycopy(this.window, srcPos, this.window, this.pos, length);
        this.pos += length;
      }
    }
  }

  public int readInto(ByteSource input, int avail) throws CryptoException {
    // The read is limited to both the free space and the input's available count.
    if (this.size - this.filled < avail) {
      avail = this.size - this.filled;
    }

    if (input.available() < avail) {
      avail = input.available();
    }

    // If avail passes the end of the buffer, the read is split: first up to the end, then from
    // index 0 if the first part was filled.
    int copyLen = this.size - this.pos;

    int read;
    if (avail > copyLen)
    {
      read = input.read(this.window, this.pos, copyLen);
      if (read == copyLen) {
        read += input.read(this.window, 0, avail - copyLen);
      }
    }
    else {
      read = input.read(this.window, this.pos, avail);
    }

    this.pos = (this.pos + read & this.mask);
    this.filled += read;
    return read;
  }

  public int getFree() {
    return this.size - this.filled;
  }

  public int getFilled() {
    return this.filled;
  }

  public int drainTo(byte[] outBuffer, int outOffset, int maxLength) throws CryptoException
  {
    int readPos = this.pos;
    int totalRead;
    if (maxLength > this.filled) {
      totalRead = this.filled;
    }
    else {
      totalRead = maxLength;
      // Starts at the oldest byte and reads forward. For example, with size 8, pos 2 and filled 5,
      // draining 5 gives readPos 2 and wrapLength 3, so indices 5 to 7 are copied and then 0 to 1.
      readPos = this.pos - this.filled + totalRead & this.mask;
    }
    int count = totalRead;

    int wrapLength;
    if ((wrapLength = totalRead - readPos) > 0) {
      System.arraycopy(this.window, this.size - wrapLength, outBuffer, outOffset, wrapLength);

      outOffset += wrapLength;
      totalRead = readPos;
    }

    System.arraycopy(this.window, readPos - totalRead, outBuffer, outOffset, totalRead);

    this.filled -= count;

    if (this.filled < 0) {
      throw new CryptoException(199, "window not filled");
    }

    return count;
  }
}
