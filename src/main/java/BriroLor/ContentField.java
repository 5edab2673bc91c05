package BriroLor;

/**
 * The explicitly tagged content of a ContentInfo: the content structure under a context tag.
 */
class ContentField extends EncodableBase {
  /** The structure decoded last, or the one to encode. */
  EncodableBase content;

  public ContentField(int tag) {
    this.tag = tag;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    // Without content, an empty element with this tag is written.
    BerBuffer inner = new BerBuffer();
    if (content != null) content.encode(inner);
    stream.write(inner.getBuffer(), inner.getOffset(), inner.getLength(), tag);
  }

  /** Opens the tagged element and decodes the content structure from it. */
  public void decodeContent(BerBuffer stream, EncodableBase structure) throws CryptoException {
    // content is set only after the whole element decodes, so a failure leaves the previous
    // structure in place.
    BerBuffer inner = stream.readNested();
    checkTag(inner);
    structure.decode(inner);
    inner.finish();
    content = structure;
  }
}
