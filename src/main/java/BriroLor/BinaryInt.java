/*
 * Holds a BER INTEGER (tag 2) as raw bytes, encoded and decoded through a BerBuffer without
 * interpreting them.
 */
package BriroLor;

import java.math.BigInteger;

class BinaryInt extends EncodableBase {

  byte[] data = null;

  public BigInteger toBigInteger() {
    // Sign 1 reads the bytes as an unsigned big-endian magnitude.
    return new BigInteger(1, this.data);
  }

  public BinaryInt() {
    this.tag = 2;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    stream.writeTagged(this.data, this.tag);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    this.data = stream.readBytes();
    checkTag(stream);
  }
}
