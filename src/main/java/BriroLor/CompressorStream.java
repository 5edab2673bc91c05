package BriroLor;

/**
 * Base of a compressor driven by calls to process. Input waits in buffer between readIndex and
 * writeIndex until the coder takes it; the coder writes through bitWriter, and process hands that
 * output on. state: 0 not started, 3 encoding, 1 finishing, 2 finished.
 */
abstract class CompressorStream {
  protected BitWriter bitWriter;
  protected int state;
  /** Number of input bytes the coder has taken. */
  protected long position;
  protected byte[] buffer;
  protected int readIndex;
  protected int writeIndex;

  /**
   * Encodes the input that waits and copies up to len bytes of output to data; returns how many.
   */
  public abstract int process(byte[] data, int off, int len) throws CryptoException2;

  /**
   * Only the indexes are reset; old bytes stay in buffer but are never read again.
   */
  public void reset() {
    bitWriter.reset();
    state = 0;
    position = 0;
    readIndex = writeIndex = 0;
  }

  /**
   * Takes as much input as the buffer has room for and returns how many bytes it took.
   */
  public int write(byte[] data, int off, int len) {
    // Unread bytes move to the front first to make room. Example: length 8, readIndex 5,
    // writeIndex 8: three bytes go to 0..2, and five bytes of room open.
    if (readIndex > 0) {
      System.arraycopy(buffer, readIndex, buffer, 0, writeIndex - readIndex);
      writeIndex -= readIndex;
      readIndex = 0;
    }
    // When the buffer is full, fewer than len bytes are taken, possibly 0; the caller must offer
    // the rest again.
    int count = Math.min(len, buffer.length - writeIndex);
    System.arraycopy(data, off, buffer, writeIndex, count);
    writeIndex += count;
    return count;
  }

  /**
   * Ends the input once process has taken all of it: the next calls of process give the end of
   * the stream.
   */
  public void finish() {
    // A finished stream (2) stays finished.
    if (state != 2)
      state = 1;
  }

  /**
   * The next input byte, or -1 when none waits.
   */
  int nextInput() {
    if (readIndex == writeIndex)
      return -1;
    position++;
    // The mask gives 0..255, so a byte never collides with the -1 for no input.
    return buffer[readIndex++] & 0xFF;
  }

  protected int copyOutput(byte[] data, int off, int len) {
    return bitWriter.read(data, off, len);
  }
}
