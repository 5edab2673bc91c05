/*
 * Encodes and decodes a tag-48 BER sequence made of a prefix field and a second field that starts
 * marked as not present. Encoding nests both into a temporary buffer. Decoding reads them in the
 * same order and calls skipRest before closing the nested buffer.
 */
package BriroLor;

class PairedCodec extends EncodableBase
{
  PrefixField firstStage = new PrefixField();
  EncodableBase secondStage = new EncodableBase();

  public PairedCodec() {
    this.tag = 48;

    this.secondStage.setPresent(false);
  }

  public void encode(BerBuffer stream) throws CryptoException {
    BerBuffer temp = new BerBuffer();

    this.firstStage.encode(temp);

    this.secondStage.encode(temp);

    temp.finish(this.tag);

    stream.writeNested(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getState());
  }

  public void decode(BerBuffer stream) throws CryptoException {
    BerBuffer temp = stream.readNested();
    readHeader(temp);

    this.firstStage.decode(temp);

    this.secondStage.decode(temp);

    this.secondStage.skipRest(temp);

    temp.endNested();
  }
}
