package BriroLor;

/**
 * Cipher settings for a block cipher with 64-bit blocks and a 64-bit key.
 */
public class Block64CipherSpec extends ComponentBase {
  /**
   * This constructor sets the allowed sizes, the mode and the padding.
   */
  public Block64CipherSpec() {
    ivSizes = new KeySizeRange[] { new KeySizeRange(8, 128, 8) };
    keySizes = new KeySizeRange[] { new KeySizeRange(64, 64, 0) };
    blockBits = 64;
    ivBits = 64;
    keyBits = 64;
    this.mode = 1;
    this.padding = 1;
  }

  /**
   * Sets a new random key.
   * 
   * @exception DigestException
   *              An exception is thrown if the key cannot be set.
   */
  @Override
  public void generateKey() throws DigestException {
    // keyBits / 8 gives 8 random bytes; the IV below gets ivBits / 8, also 8 bytes.
    setKey(HmacRound.randomBytes(keyBits / 8));
  }

  /**
   * Sets a new random initialization vector (IV).
   * 
   * @exception DigestException
   *              An exception is thrown if the IV cannot be set.
   */
  @Override
  public void generateIv() throws DigestException {
    setIv(HmacRound.randomBytes(ivBits / 8));
  }

  /**
   * Creates an encryptor for the given key and IV.
   * 
   * @param keyBytes
   *          The key bytes
   * @param ivBytes
   *          The IV bytes
   * @exception DigestException
   *              An exception is thrown if the encryptor cannot be created.
   */
  @Override
  public BlockCipher createEncryptor(byte[] keyBytes, byte[] ivBytes)
      throws DigestException {
    // The mode and padding fields go to the stream when it is created, so changes made later do
    // not affect existing streams.
    return new DesEngine(keyBytes, ivBytes, mode, padding);
  }

  /**
   * Creates a decryptor for the given key and IV.
   * 
   * @param keyBytes
   *          The key bytes
   * @param ivBytes
   *          The IV bytes
   * @exception DigestException
   *              An exception is thrown if the decryptor cannot be created.
   */
  @Override
  public BlockCipher createDecryptor(byte[] keyBytes, byte[] ivBytes)
      throws DigestException {
    return new LongBlockCipher(keyBytes, ivBytes, mode, padding);
  }
}
