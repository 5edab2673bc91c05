/*
 * Encodes and decodes a BER SEQUENCE (tag 0x30) holding a header element followed by a body
 * element. Both directions must keep that order. decode reads one element, checks its tag, reads
 * both children from it and finally calls checkEnd on it.
 */
package BriroLor;

class ExcelStateSerializer extends EncodableBase {

  HeaderElement headerWriter = new HeaderElement();
  DecoderAdapter bodyWriter = new DecoderAdapter();

  public ExcelStateSerializer() {
    this.tag = 0x30;
  }

  public void encode(BerBuffer buf) throws CryptoException {
    BerBuffer leafbuf = new BerBuffer();
    headerWriter.serialize(leafbuf);
    bodyWriter.serialize(leafbuf);

    leafbuf.wrap(tag);

    byte[] raw = leafbuf.getData();
    buf.append(raw, leafbuf.getOffset(), leafbuf.getLength(), leafbuf.getFlags());
  }

  public void decode(BerBuffer buf) throws CryptoException {
    BerBuffer leafbuf = buf.readElement();

    verifyTag(leafbuf);

    headerWriter.deserialize(leafbuf);
    bodyWriter.deserialize(leafbuf);

    leafbuf.checkEnd();
  }

}
