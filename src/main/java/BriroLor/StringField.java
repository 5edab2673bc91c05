package BriroLor;

/**
 * A text element (UTF8String unless decoded under another string tag).
 */
class StringField extends BaseRecord {
  String value = "";

  public StringField() {
    tag = 12;
  }

  @Override
  public void encode(BinaryStream stream) throws CryptoException2 {
    stream.writeTagged(ByteUtils.toBytes(value), tag);
  }

  @Override
  public void decode(BinaryStream stream) throws CryptoException2 {
    value = ByteUtils.toText(stream.readBytes());
    tag = stream.getTag();
  }
}
