package BriroLor;

/**
 * An ASN.1 element that encodes itself into a BinaryStream and decodes itself from one. Unless a
 * subclass says otherwise it holds any one element: its tag and its contents octets.
 */
class EncodableBase {
  /** The expected tag; -1 takes any. */
  int tag = -1;
  byte[] contents = new byte[0];
  boolean present = true;
  boolean optional;

  public void encode(BinaryStream stream) throws CryptoException2 {
    stream.writeTagged(contents, tag);
  }

  public void decode(BinaryStream stream) throws CryptoException2 {
    // an optional element that is not next is absent
    if (optional && tag >= 0 && stream.peekTag() != tag) {
      present = false;
      return;
    }
    contents = stream.readBytes();
    if (tag < 0) tag = stream.getTag();
    checkTag(stream);
  }

  public final void write(BinaryStream stream) throws CryptoException2 { encode(stream); }
  public final void read(BinaryStream stream) throws CryptoException2 { decode(stream); }
  public final void writeTo(BinaryStream stream) throws CryptoException2 { encode(stream); }
  public final void readFrom(BinaryStream stream) throws CryptoException2 { decode(stream); }

  /** Fails unless the element read last from the stream (or the stream's own element) has this tag. */
  protected void checkTag(BinaryStream stream) throws CryptoException2 {
    if (tag >= 0 && stream.getTag() != tag)
      throw new CryptoException2(221, "Unexpected ASN.1 tag " + stream.getTag() + " where " + tag + " was expected.");
  }

  protected void verifyValue(BinaryStream stream) { checkTag(stream); }
  protected void verifySegment(BinaryStream stream) { checkTag(stream); }
  protected void readHeader(BinaryStream stream) { checkTag(stream); }
  protected void readTypeCode(BinaryStream stream) { checkTag(stream); }
  protected void readRecordType(BinaryStream stream) { checkTag(stream); }
  protected void readBody(BinaryStream stream) { checkTag(stream); }
  protected void finishRead(BinaryStream stream) { checkTag(stream); }

  public boolean isPresent() { return present; }
  public void setPresent(boolean present) { this.present = present; }
  public void setOptional(boolean optional) { this.optional = optional; }
  public void setTag(int tag) { this.tag = tag; }
  public int tag() { return tag; }

  /** Context-specific constructed tag [number]. */
  public void setContextTag(int number) { tag = 0xa0 | number; }
}
