package BriroLor;

/**
 * Base class for decoders that read from an input array and collect their
 * output in a bit buffer.
 */
abstract class BaseDecoder {

  /**
   * Base class that keeps the input window, the mode and the pending output of a decoder.
   */
  byte[]
    inputBuffer;

  int headerState;
  int    tableState;
  
  /**
   * The remaining input
   */
  byte[] input;
  
  /**
   * The Start offset of input
   */
  int    inputOffset;
  
  /**
   * The end offset (exclusive) of input
   */
  int    inputLimit;

  /**
   * The total Processed number of Bytes.
   */
  long
    totalBytes;
    
  /**
   * The output buffer
   */
  BitOutputBuffer 
    bits;
  
  /**
   * The current mode: 0 initial, 1 header read, 2 finished, 3 done.
   */
  int 
    mode;
  
  /**
   * Resets the decoder, so it can be reused.
   */
  public void reset() {
    // The input window is left as it is, so setInput must be called again before the decoder is
    // reused.
    mode = 0;
    totalBytes = 0L;
    bits.reset();
    tableState = headerState = 1;
  }

  /**
   * Gets the total number of Processed Bytes.
   * 
   * @return The total returned Bytes so far.
   */
  public long getTotalBytes() {
    return totalBytes;
  }

  /**
   * Returns true, if more Input is needed.
   * 
   * @return <code>true</code> if more input is needed.
   */
  public boolean isInputExhausted() {
    // Input counts as exhausted only when no input bytes are left and no output is pending.
    return inputOffset == inputLimit && bits.isEmpty();
  }

  /**
   * Returns true, if the end of the input was reached.
   * 
   * @return <code>true</code> if the end of the input was reached.
   */
  public boolean isFinished() {
    return mode == 2 && bits.isEmpty();
  }

  /**
   * Returns true, if the initial mode is set.
   * 
   * @return <code>true</code> if the initial mode is set.
   */
  public boolean isInitial() {
    return mode == 0 && bits.isEmpty();
  }

  /**
   * Copies pending output into the given array and adds it to the total.
   * 
   * @return The number of bytes copied.
   */
  public int readOutput(byte[] b, int off, int len) {
    int ret = bits.readInto(b, off, len);
    // Only bytes actually handed out are counted, so the total grows with consumed output rather
    // than with decoded input.
    totalBytes += ret;
    return ret;
  }

  /**
   * Sets the Input.
   */
  public void setInput(byte[] b, int off, int len) {
    input = b;
    inputOffset = off;
    // The limit is exclusive; for example, off 10 and len 5 give a limit of 15.
    inputLimit = off + len;
  }

  public abstract int decode(byte[] b, int offset, int len) throws ArchiveException;

  public void markHeaderRead() {
    mode = 1;
  }

  public void markDone() {
    mode = 3;
  }

  int readByte() {
    if (inputOffset == inputLimit) {
      return -1;
    } else {
      // The byte is masked to 0..255 so that -1 can only mean that no input is left.
      return input[inputOffset++] & 0xFF;
    }
  }

  public int writeStoredBlock(byte[] dst, int off, int len) {
    // Write 3 zero bits, then align to a byte boundary
    bits.putBits(0, 3);
    // Flushing pads the pending bits with zeros up to a whole byte.
    bits.flushBits();
    
    // Write a zero 16-bit length
    bits.putBits(0, 16);
    
    // Write the complement of the length
    bits.putBits(0xFFFF, 16);

    // Returns only as much as fits in len; anything left over stays in the buffer.
    return bits.readInto(dst, off, len);
  }
}
