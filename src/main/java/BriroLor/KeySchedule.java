package BriroLor;

import java.math.BigInteger;

/**
 * The RC2 parameter version: an INTEGER that codes the effective key size.
 */
class KeySchedule extends EncodableBase {
  int keySizeCode = 58;

  public KeySchedule() {
    tag = 2;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    // toByteArray gives the minimal two's-complement octets, e.g. 58 is the single byte 0x3A.
    stream.writeTagged(BigInteger.valueOf(keySizeCode).toByteArray(), tag);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    byte[] octets = stream.readBytes();
    checkTag(stream);
    keySizeCode = new BigInteger(octets).intValue();
  }
}
