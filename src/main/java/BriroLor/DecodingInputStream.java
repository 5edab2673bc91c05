package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads decoded data: compressed bytes from the source go into the decoder's input queue, and
 * what the decoder puts into its output queue is handed out.
 */
public class DecodingInputStream extends InputStream {
  private final InputStream source;
  private final InflaterBase decoder;
  private final boolean closeSource;
  private boolean sourceEnded = false;
  private boolean decoderEnded = false;

  public DecodingInputStream(InputStream source, InflaterBase decoder, int outputSize, int inputSize, boolean closeSource) {
    this.source = source;
    this.decoder = decoder;
    this.closeSource = closeSource;
    // The stream gives the decoder queues of its own sizes. inputSize bounds what one read from
    // the source can add.
    decoder.input = new InflaterBase.ByteQueue(inputSize);
    decoder.output = new InflaterBase.ByteQueue(outputSize);
  }

  /**
   * Moves what the source gives into the decoder's input queue; -1 once the source has ended.
   */
  int fillInput() throws IOException {
    if (sourceEnded) {
      return -1;
    }
    // No more than the free space is read, so the writes below always fit. With a full queue the
    // buffer is empty and the read returns 0 without consuming anything.
    byte[] buffer = new byte[decoder.input.freeSpace()];
    int count = source.read(buffer, 0, buffer.length);
    if (count < 0) {
      sourceEnded = true;
      return -1;
    }
    for (int i = 0; i < count; i++) {
      decoder.input.write(buffer[i]);
    }
    return count;
  }

  public int read() throws IOException {
    byte[] one = new byte[1];
    // The mask keeps byte 0xFF as 255 so it is not taken for end of stream (-1).
    return read(one, 0, 1) < 1 ? -1 : one[0] & 0xFF;
  }

  public int read(byte[] buffer, int offset, int length) throws IOException {
    // A zero-length read returns 0 at once, as InputStream requires.
    if (length == 0) {
      return 0;
    }
    while (decoder.output.available() == 0) {
      if (decoderEnded) {
        return -1;
      }
      if (decoder.input.available() == 0) {
        // The source is read only when the decoder has no input left.
        fillInput();
      }
      decoderEnded = decoder.process();
      // With no output made and both the source and the input queue empty, nothing more can come.
      // Ending here keeps the loop from spinning.
      if (!decoderEnded && decoder.output.available() == 0 && sourceEnded && decoder.input.available() == 0) {
        decoderEnded = true;
      }
    }
    return decoder.output.read(buffer, offset, length);
  }

  /**
   * The source is closed only when asked for; the decoder is left as it is.
   */
  public void closeInput() throws IOException {
    if (closeSource) {
      source.close();
    }
  }

  public void close() throws IOException {
    closeInput();
  }
}
