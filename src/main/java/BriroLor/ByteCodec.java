package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes or decodes bytes in one of the transfer encodings StringUtil knows (1 base64,
 * 2 quoted-printable, 3 URL, 8 hex), from an array or a source stream, to an array or a target stream.
 */
public class ByteCodec {
  public static final int DECODE = 1;
  public static final int ENCODE = 2;

  private final Object lock;
  private int encoding = 1;
  private byte[] decoded = new byte[0];
  private byte[] encoded = new byte[0];
  private InputStream source = null;
  private OutputStream target = null;

  /** The owner is the caller's, as with the other components; the codec reports nothing to it. */
  public ByteCodec(Object owner, Object lock) {
    // With no lock given the codec locks on itself, so transforms on one instance never overlap.
    this.lock = lock != null ? lock : this;
  }

  public int getEncoding() { return this.encoding; }
  public void setEncoding(int encoding) { this.encoding = encoding; }
  /**
   * Null is kept as an empty array, so transform never reads a null input.
   */
  public void setDecodedInput(byte[] data) { this.decoded = data != null ? data : new byte[0]; }
  public void setEncodedInput(byte[] data) { this.encoded = data != null ? data : new byte[0]; }
  public byte[] getDecodedOutput() { return this.decoded; }
  public byte[] getEncodedOutput() { return this.encoded; }

  /** Input read from this stream instead of the array set, up to its end. */
  public void setSource(InputStream source) { this.source = source; }

  /** Output written to this stream instead of being kept for the getters. */
  public void setTarget(OutputStream target) { this.target = target; }

  /** DECODE turns the encoded input into the decoded output, ENCODE the other way. */
  public void transform(int direction) {
    synchronized (this.lock) {
      try {
        // A source, when set, replaces both arrays and is read to its end on each call, before the
        // direction is checked.
        byte[] in = this.source != null ? this.source.readAllBytes() : (direction == DECODE ? this.encoded : this.decoded);
        byte[] out;
        if (direction == DECODE) {
          out = StringUtil.decodeBytes(this.encoding, in);
        } else if (direction == ENCODE) {
          out = StringUtil.encodeBytes(this.encoding, in);
        } else {
          throw new CryptoException(202, "Invalid direction: " + direction + ".");
        }
        // With a target set the result is written and flushed, and neither getter changes.
        if (this.target != null) {
          this.target.write(out);
          this.target.flush();
        } else if (direction == DECODE) {
          this.decoded = out;
        } else {
          this.encoded = out;
        }
      } catch (IllegalArgumentException e) {
        // Bad input to the encoding surfaces as code 202, stream failures as 306.
        throw new CryptoException(e, 202, "Cannot convert the data: " + CryptoException.describe(e));
      } catch (IOException e) {
        throw new CryptoException(e, 306, "Cannot convert the data: " + CryptoException.describe(e));
      }
    }
  }
}
