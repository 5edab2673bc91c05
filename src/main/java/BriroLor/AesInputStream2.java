/*
 * Decrypts an AES counter-mode stream that carries its own salt, two-byte password verifier,
 * ciphertext and a 10-byte authentication footer. The constructor consumes the header, derives the
 * keys, checks the verifier and prepares the cipher and HMAC engines. Both read methods then pull
 * bytes through fillBuffer, which reads ciphertext in chunks into a 16000-byte buffer, feeds it to
 * the MAC, decrypts it in place and, on the final chunk, compares the footer with the computed
 * code. bytesRead and totalLength both count from the start of the whole stream, header included.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

public class AesInputStream2 extends InputStream {
  static final int FOOTER_LENGTH = 10;
  byte[] salt = null;
  byte[] passwordVerifier = new byte[2];

  byte[] encryptionKey = null;
  byte[] authKey = null;

  InputStream baseStream;
  AesCounterStream ctrCipher = null;

  EncryptionStrength keyParams = null;

  byte[] buffer = new byte[16000];
  int bufferPos = 0;
  int bufferEnd = 0;
  boolean finished = false;
  long totalLength = 0L;
  long bytesRead = 0L;
  byte[] footerBuf = null;
  HmacSha1 macEngine = null;

  public AesInputStream2(InputStream baseStream, byte[] password, int strength, long totalLength, KeyDerivation2 kdf) throws IOException, CryptoException2 {
    try {
      this.baseStream = baseStream;
      this.footerBuf = new byte[10];
      this.keyParams = new EncryptionStrength(strength);
      this.salt = new byte[this.keyParams.getSaltLength()];
      readFully(baseStream, this.salt, this.keyParams.getSaltLength());
      readFully(baseStream, this.passwordVerifier, 2);

      kdf.deriveKeys(password, this.salt, this.keyParams);

      this.encryptionKey = kdf.getEncKey();
      this.authKey = kdf.getMacKey();
      // The two bytes read after the salt must equal what the key derivation returns from getIv();
      // otherwise construction fails with code 105 before any cipher is built.
      if (!StringBytes.bytesEqual(kdf.getIv(), this.passwordVerifier)) {
        throw new CryptoException2(105, "The password is missing or incorrect.");
      }
      this.ctrCipher = new AesCounterStream(this.encryptionKey);
      this.macEngine = new HmacSha1(this.authKey);
      this.macEngine.init();
    } catch (DigestException x) {
      throw new CryptoException2(199, "Error creating keys.");
    }

    this.totalLength = totalLength;
    // Starts the count after the salt and verifier so that totalLength minus 10 minus bytesRead is
    // always the ciphertext still unread.
    this.bytesRead = (this.salt.length + 2);
  }

  /**
   * Rounds length up to a multiple of roundedTo, for example roundUp(1000, 16) = 1015 / 16 * 16 =
   * 1008.
   */
  private int roundUp(int length, int roundedTo) {
    return (length + (roundedTo - 1)) / roundedTo * roundedTo;
  }

  private static void readFully(InputStream in, byte[] b, int len) throws IOException {
    int off = 0;
    while (off < len) {
      int n = in.read(b, off, len - off);
      if (n == -1) throw new IOException("Unexpected EOF; AES header not found.");
      off += n;
    }
  }

  /**
   * Returns up to bytesNeeded decrypted bytes available from bufferPos, a smaller count when the
   * stream is ending, or -1 once everything has been consumed. bytesFullyDecrypted marks where the
   * undecrypted bytes start, so only newly read bytes are MACed and XORed.
   */
  private int fillBuffer(int bytesNeeded) throws IOException
  {
    // The buffer is reused from the start only after the reader has consumed all of it.
    if (this.bufferPos == this.buffer.length) {
      this.bufferEnd = (this.bufferPos = 0);
    }
    int bytesFullyDecrypted = this.bufferEnd;

    int newbytes = this.bufferEnd - this.bufferPos;

    if (newbytes >= bytesNeeded) {
      return bytesNeeded;
    }

    if (this.finished) {
      if (newbytes > 0) {
        return newbytes;
      }return -1;
    }

    boolean lastBlock = false;
    int bytesToRead = 0;
    if (this.bufferEnd < this.buffer.length) {
      int readIncrement = 1024;
      // With a block size of 16, 3000 needed and nothing buffered, the read grows from the default
      // 1024 to roundUp(3000, 16) = 3008.
      if (bytesNeeded > readIncrement + newbytes) {
        readIncrement = roundUp(bytesNeeded - newbytes, this.ctrCipher.getBlockSize());
      }
      if (readIncrement > this.buffer.length - this.bufferEnd) readIncrement = this.buffer.length - this.bufferEnd;

      // stop before the authentication code at the end of the data
      if (this.bytesRead + newbytes + 10L + readIncrement >= this.totalLength) {
        lastBlock = true;
        // For totalLength 1000, bytesRead 18 and nothing buffered, 18 + 10 + 1024 >= 1000, so
        // exactly 1000 - 10 - 18 = 972 bytes are read, leaving the 10 footer bytes.
        readIncrement = (int)(this.totalLength - newbytes - 10L - this.bytesRead);
      }
      bytesToRead = readIncrement;
    }

    while (bytesToRead > 0) {
      int b = this.baseStream.read(this.buffer, this.bufferEnd, bytesToRead);
      if (b == -1) throw new IOException("Unexpected EOF; AES footer not found.");
      bytesToRead -= b;
      this.bufferEnd += b;
    }

    bytesToRead = this.bufferEnd - bytesFullyDecrypted;

    if (lastBlock) {
      this.finished = true;

      // The final decrypt length is rounded up to a whole number of cipher blocks.
      bytesToRead = roundUp(bytesToRead, this.ctrCipher.getBlockSize());

      for (int i = 0; i < 10; i++) {
        int x = this.baseStream.read();
        if (x == -1) throw new IOException("Unexpected end of AES data: could not read footer.");
        this.footerBuf[i] = ((byte)x);
      }
    }

    try {
      // The MAC sees the chunk before xorBlocks changes it, so the footer is checked against the
      // ciphertext.
      this.macEngine.update(this.buffer, bytesFullyDecrypted, this.bufferEnd - bytesFullyDecrypted, this.buffer, bytesFullyDecrypted);

      if (lastBlock) {
        this.macEngine.finish(ByteUtil.EMPTY_BYTES, 0, 0);

        byte[] FIPSCode = HmacRound.digest(this.macEngine);
        // Only the first 10 bytes of the digest are compared with the footer, and any difference
        // fails the read with an IOException.
        for (int i = 0; i < this.footerBuf.length; i++) {
          if (this.footerBuf[i] != FIPSCode[i]) {
            throw new IOException("Authentication code mismatch in AES block.");
          }
        }
      }
    } catch (Exception x) {
      throw new IOException(CryptoException2.messageOf(x));
    }

    this.ctrCipher.xorBlocks(this.buffer, bytesFullyDecrypted, bytesToRead);

    newbytes = this.bufferEnd - this.bufferPos;

    if (newbytes >= bytesNeeded) {
      return bytesNeeded;
    }
    return newbytes;
  }

  @Override
  public int read() throws IOException
  {
    if (fillBuffer(1) == -1) return -1;
    // Reports end of data once every byte before the footer has been returned.
    if (this.bytesRead + 10L == this.totalLength) return -1;
    this.bytesRead += 1L;
    return this.buffer[(this.bufferPos++)] & 0xFF;
  }

  @Override
  public int read(byte[] buffer2, int off, int len) throws IOException
  {
    if (len == 0) return 0;
    // fillBuffer may return fewer than len bytes, so callers must loop for a full count.
    int i = fillBuffer(len);
    if (i == -1) return -1;
    System.arraycopy(this.buffer, this.bufferPos, buffer2, off, i);

    this.bufferPos += i;
    this.bytesRead += i;
    return i;
  }
}
