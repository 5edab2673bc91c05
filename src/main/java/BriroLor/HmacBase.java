package BriroLor;

/**
 * Base class for HMAC implementations.
 */
public abstract class HmacBase extends HashBase
{

  /**
   * Both key pads are sized to this 64-byte block.
   */
  private static final int BLOCK_LENGTH = 64; //bytes, not bits
  /**
   * These are the standard HMAC inner and outer pad bytes, XORed into the padded key.
   */
  private static final int IPAD_BYTE = 0x36;
  private static final int OPAD_BYTE = 0x5C;

  public static HashAlgorithm createHmac() throws DigestException
  {
    return (createHmacByName("HMAC"));
  }

  public static HashAlgorithm createHmacByName(String name)
    throws DigestException
  {
    if (ByteUtils.nameMatches(name, "HMACSHA1"))
      return (new HmacSha1());
    else if (ByteUtils.nameMatches(name, "HMACMD5"))
      return (new HmacMd5());
    else
      throw new DigestException("Keyed hash algorithm " + name +
                                " is not supported.");
  }

  
  private boolean started = false;

  private String algorithm;
  private HashAlgorithm innerHash = null;
  private HashAlgorithm outerHash = null;
  private byte ipadKey[] = new byte[BLOCK_LENGTH];
  private byte opadKey[] = new byte[BLOCK_LENGTH];
  private byte[] innerBuffer = null;
  private int bufferLength = 0;


  protected HmacBase(String alg) throws DigestException
  {
    this(alg, null);
  }

  protected HmacBase(String alg, byte[] key) throws DigestException
  {
    setAlgorithm(alg);
    this.setKey(key);
  }

  /**
   * Returns the name of the algorithm used by this HashAlgorithm.
   */
  public String getAlgorithm()
  {
    return (algorithm);
  }

  /**
   * Sets the name of the algorithm to be used by this HashAlgorithm,
   * eg "HMACSHA1" or "HMACMD5", and creates the inner and outer hashes.
   *
   * @param alg The desired algorithm.
   * @throws DigestException if the hashes cannot be created.
   */
  public void setAlgorithm(String alg) throws DigestException
  {
    algorithm = alg;
    // Two separate digests, so the inner state survives while the outer hash runs in finish().
    innerHash = HmacRound.createDigest(algorithm);
    outerHash = HmacRound.createDigest(algorithm);
    started = false;

    // Set the parameters required by HashAlgorithm
    hashBits = HmacRound.digestBits(outerHash);
    // For example, 160 bits gives a 20-byte result array.
    hashValue = new byte[hashBits / 8];
  }

  /**
   * Sets the HMAC key.  This must be done <b>before</b> any data is processed.
   * A key longer than BLOCK_LENGTH is hashed first; shorter keys are padded
   * with zeros.
   *
   * @param newKey the HMAC key.
   * @throws DigestException if hashing has already begun.
   */
  @Override
  public void setKey(byte[] newKey) throws DigestException
  {
    // The pads are consumed by the first update, so a key set later would have no effect.
    if (started)
      throw new DigestException("Cannot set key once hashing has begun.");

    if (newKey == null)
      keyBytes = new byte[0];
    else if (newKey.length > BLOCK_LENGTH)
      keyBytes = innerHash.digest(newKey);
    else
      keyBytes = newKey.clone();

    // pad the key to BLOCK_LENGTH bytes:
    for (int i = 0; i < BLOCK_LENGTH; i++)
      ipadKey[i] = opadKey[i] = 0;

    // Keys longer than 64 bytes were hashed above, so keyBytes always fits the pads.
    System.arraycopy(keyBytes, 0, ipadKey, 0, keyBytes.length);
    System.arraycopy(keyBytes, 0, opadKey, 0, keyBytes.length);

    // XOR with the pad values
    for (int i = 0; i < BLOCK_LENGTH; i++)
    {
      ipadKey[i] ^= IPAD_BYTE;
      opadKey[i] ^= OPAD_BYTE;
    }
  }

  @Override
  public void reset() throws DigestException
  {
    started = false;
    // The pads are kept, so the key survives a reset.
    bufferLength = 0; // forget any saved bytes
  }

  @Override
  protected void update(byte[] b, int offset, int length)
    throws DigestException
  {
    // The inner hash is reset and fed ipadKey only on the first update after reset() or
    // setAlgorithm().
    if (!started)
    {
      // Set up the inner hash algorithm with the key preamble
      innerHash.reset();
      innerHash.digestTo(ipadKey, 0, BLOCK_LENGTH, ipadKey, 0);

      innerBuffer = new byte[BLOCK_LENGTH];
      started = true;
    }

    // buffer the input and digest each full block; the rest is kept
    // until the next call or until finish() is called.

    int i = 0;
    // Fills the 64-byte buffer and digests each full block. For example, 100 bytes with 10 already
    // buffered digest one block and leave 46.
    while (i < length)
    {
      int val =
        Math.min(innerBuffer.length - bufferLength, length - i);
      System.arraycopy(b, offset + i, innerBuffer, bufferLength, val);
      bufferLength += val;
      i += val;

      if (bufferLength == innerBuffer.length)
      {
        innerHash.digestTo(innerBuffer, 0, innerBuffer.length, innerBuffer, 0);
        bufferLength = 0;
      }
    }
  }

  @Override
  protected byte[] finish() throws DigestException
  {
    // add leftover bytes from the earlier partial update here
    innerHash.digestCopy(innerBuffer, 0, bufferLength);
    // started stays true after finishing, so setKey keeps refusing until reset() is called.
    bufferLength = 0;

    byte[] rawDigest = HmacRound.digestValue(innerHash);

    // start the outer hash with the outer pad key
    outerHash.reset();
    outerHash.digestTo(opadKey, 0, BLOCK_LENGTH, opadKey, 0);

    // Add the inner digest to get the hmac digest.
    outerHash.digestCopy(rawDigest, 0, rawDigest.length);

    // Copies into the reused hashValue array, so a result returned earlier is overwritten.
    System.arraycopy(HmacRound.digestValue(outerHash),
                     0,
                     hashValue,
                     0,
                     hashBits / 8);

    return (hashValue);
  }
}
