/*
 * Encodes and decodes a tag-48 BER sequence of a header record followed by a byte-array record.
 * Both fields go through a temporary nested buffer, and decode must read them in the same order
 * encode writes them.
 */
package BriroLor;

class EncryptedBlock extends EncodableBase
{
  HeaderRecord firstStage = new HeaderRecord();
  ByteArrayRecord secondStage = new ByteArrayRecord();

  public EncryptedBlock() {
    this.tag = 48;
  }

  @Override
  public void encode(BerBuffer stream) throws CryptoException2 {
    BerBuffer temp = new BerBuffer();

    this.firstStage.write(temp);

    this.secondStage.write(temp);

    // The temporary buffer is closed with the sequence tag before being written into the outer
    // stream.
    temp.finish(this.tag);

    stream.writeNested(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getState());
  }

  @Override
  public void decode(BerBuffer stream) throws CryptoException2 {
    BerBuffer temp = stream.readNested();
    readHeader(temp);

    this.firstStage.read(temp);

    this.secondStage.read(temp);

    temp.endNested();
  }
}
