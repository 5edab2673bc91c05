/*
 * Encodes and decodes a tag 0x30 group of seven parts in a fixed order. Two of the parts are
 * optional: blockA under tag 0xA0 and blockB under tag 0xA1, each marked by a presence flag.
 * Encoding gathers the parts in a temporary buffer, wraps it with the group tag and appends it to
 * the output. Decoding reads the parts in the same order and peeks at the next tag to decide
 * whether each optional block is there.
 */
package BriroLor;

class SectionEncoder extends EncodableBase {

  HeaderSection prefix = new HeaderSection();
  BodySection body = new BodySection();
  TrailerSection trailer = new TrailerSection();
  SetOfAttributes blockA = new SetOfAttributes();
  DefaultRsbHandler middle = new DefaultRsbHandler();
  FooterSection footer = new FooterSection();
  TerminalBlock blockB = new TerminalBlock();

  public SectionEncoder() {
    tag = 0x30;
    // Both optional blocks start absent, so a fresh encoder writes only the five required parts.
    blockA.setPresent(false);
    blockB.setPresent(false);
    blockA.tag = 0xA0;
    blockB.tag = 0xA1;
  }

  public void encode(BerBuffer ds) throws CryptoException {
    BerBuffer bsGroup = new BerBuffer();
    prefix.encode(bsGroup);
    body.encode(bsGroup);
    trailer.encode(bsGroup);
    // Optional blocks are written only when present
    if (blockA.isPresent()) {
      // The tag is reset before writing, so the encoded block always carries 0xA0 whatever tag was
      // set on it earlier.
      blockA.setTag(0xA0);
      blockA.encode(bsGroup);
    }
    middle.encode(bsGroup);
    footer.encode(bsGroup);
    if (blockB.isPresent()) {
      blockB.setTag(0xA1);
      blockB.encode(bsGroup);
    }
    // The group is wrapped only after all parts are written, so the outer tag covers every one of
    // them.
    bsGroup.wrap(tag);
    ds.append(bsGroup.getTag(), bsGroup.getBuffer(),
        bsGroup.getOffset(), bsGroup.getLength());
  }

  public void decode(BerBuffer ds) throws CryptoException {
    BerBuffer bsGroup = ds.readNested();
    readHeader(bsGroup);
    prefix.decode(bsGroup);
    body.decode(bsGroup);
    trailer.decode(bsGroup);
    // Peeking does not consume anything. Any tag other than 0xA0 means blockA is absent and the
    // next part is middle.
    if (bsGroup.peekTag() == 0xA0) {
      blockA.setPresent(true);
      blockA.decode(bsGroup);
    } else {
      blockA.setPresent(false);
    }
    middle.decode(bsGroup);
    footer.decode(bsGroup);
    if (bsGroup.peekTag() == 0xA1) {
      blockB.setPresent(true);
      blockB.decode(bsGroup);
    } else {
      blockB.setPresent(false);
    }
    // Finishes the nested group after its last part.
    bsGroup.end();
  }

}
