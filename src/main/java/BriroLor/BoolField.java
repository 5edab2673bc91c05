/*
 * Keeps one boolean, decoded from the content octets with the tag checked after reading.
 */
package BriroLor;

/**
 * An ASN.1 BOOLEAN.
 */
class BoolField extends EncodableBase {
  boolean value;

  public BoolField() {
    this(false);
  }

  public BoolField(boolean value) {
    tag = 1;
    this.value = value;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    stream.writeBoolean(value);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    byte[] octets = stream.readBytes();
    checkTag(stream);
    // Empty content reads as false; only the first octet counts, any nonzero value being true.
    value = octets.length > 0 && octets[0] != 0;
  }
}
