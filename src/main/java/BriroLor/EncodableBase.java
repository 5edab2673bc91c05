package BriroLor;

/**
 * An ASN.1 element that encodes itself into a BerBuffer and decodes itself from one. Unless a
 * subclass says otherwise it holds any one element: its tag and its contents octets.
 */
class EncodableBase {
  /** The expected tag; -1 takes any. */
  int tag = -1;
  /**
   * Empty until the element is decoded or set. encode writes it as the element's contents.
   */
  byte[] contents = new byte[0];
  boolean present = true;
  boolean optional;

  public void encode(BerBuffer stream) throws CryptoException2 {
    // An element marked absent writes nothing, which is how an optional field is left out.
    if (present) stream.writeTagged(contents, tag);
  }

  public void decode(BerBuffer stream) throws CryptoException2 {
    // an optional or absent element that is not next stays absent
    if ((optional || !present) && (stream.atEnd() || (tag >= 0 && stream.peekTag() != tag))) {
      present = false;
      return;
    }
    // Reads the next element whole. Its tag is only known after this read.
    contents = stream.readBytes();
    // With no expected tag, the tag just read is adopted. The check below then passes, and a later
    // encode writes the same tag.
    if (tag < 0) tag = stream.getTag();
    checkTag(stream);
    // An element found here counts as present even if it was marked absent before.
    present = true;
  }

  /**
   * All of these final aliases lead to encode or decode, so a subclass overrides only those two.
   */
  public final void write(BerBuffer stream) throws CryptoException2 { encode(stream); }
  public final void read(BerBuffer stream) throws CryptoException2 { decode(stream); }
  public final void writeTo(BerBuffer stream) throws CryptoException2 { encode(stream); }
  public final void readFrom(BerBuffer stream) throws CryptoException2 { decode(stream); }
  public final void writeFields(BerBuffer stream) throws CryptoException2 { encode(stream); }
  public final void readFields(BerBuffer stream) throws CryptoException2 { decode(stream); }
  public final void serialize(BerBuffer stream) throws CryptoException2 { encode(stream); }
  public final void deserialize(BerBuffer stream) throws CryptoException2 { decode(stream); }

  /** Fails unless the element read last from the stream (or the stream's own element) has this tag. */
  protected void checkTag(BerBuffer stream) throws CryptoException2 {
    // A tag of -1 skips the check.
    if (tag >= 0 && stream.getTag() != tag)
      throw new CryptoException2(221, "Unexpected ASN.1 tag " + stream.getTag() + " where " + tag + " was expected.");
  }

  /**
   * Each of these hooks only checks the tag. A subclass may override any of them, since none is
   * final.
   */
  protected void verifyValue(BerBuffer stream) { checkTag(stream); }
  protected void verifySegment(BerBuffer stream) { checkTag(stream); }
  protected void readHeader(BerBuffer stream) { checkTag(stream); }
  protected void readTypeCode(BerBuffer stream) { checkTag(stream); }
  protected void readRecordType(BerBuffer stream) { checkTag(stream); }
  protected void readBody(BerBuffer stream) { checkTag(stream); }
  protected void finishRead(BerBuffer stream) { checkTag(stream); }
  protected void checkSequenceTag(BerBuffer stream) { checkTag(stream); }
  protected void verifyTag(BerBuffer stream) { checkTag(stream); }
  protected void readEnd(BerBuffer stream) { checkTag(stream); }
  protected void readTag(BerBuffer stream) { checkTag(stream); }
  protected void decodeTag(BerBuffer stream) { checkTag(stream); }

  /** Skips the elements left in the stream. */
  public void skipRest(BerBuffer stream) {
    while (!stream.atEnd()) stream.skipElement();
  }

  public boolean isPresent() { return present; }
  public void setPresent(boolean present) { this.present = present; }
  public void setOptional(boolean optional) { this.optional = optional; }
  public void setTag(int tag) { this.tag = tag; }

  /** Context-specific constructed tag [number]. */
  public void setContextTag(int number) { tag = 0xa0 | number; }
}
