package BriroLor;

/**
 * One bag of a SafeContents sequence. An indirect item is wrapped in an explicit [0] tag.
 */
class SafeContentItem extends EncodableBase {
  boolean indirect;

  public SafeContentItem() {
    tag = 48;
  }

  public void setIndirect(boolean indirect) { this.indirect = indirect; }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    // A direct item is a plain SEQUENCE. An indirect one is encoded into its own buffer and
    // written again under 0xa0, the constructed context tag [0].
    if (!indirect) { super.encode(stream); return; }
    BerBuffer inner = new BerBuffer();
    super.encode(inner);
    stream.write(inner.getBuffer(), inner.getOffset(), inner.getLength(), 0xa0);
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    // indirect must be set before decoding so the [0] wrapper is read off first.
    super.decode(indirect ? stream.readNested() : stream);
  }
}
