package BriroLor;

/**
 * A text element (UTF8String unless decoded under another string tag).
 */
class StringField extends EncodableBase {
  String value = "";

  public StringField() {
    // 12 is the ASN.1 UNIVERSAL tag of UTF8String.
    tag = 12;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    stream.writeTagged(ByteUtils.toBytes(value), tag);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    value = ByteUtils.toText(stream.readBytes());
    // Keeps the tag that was read, so encode writes back the same string type.
    tag = stream.getTag();
  }
}
