package BriroLor;

class EncryptedBlock extends BaseRecord
{
  HeaderRecord firstStage = new HeaderRecord();
  ByteArrayRecord secondStage = new ByteArrayRecord();

  public EncryptedBlock() {
    this.tag = 48;
  }

  @Override
  public void encode(BinaryStream stream) throws CryptoException2 {
    BinaryStream temp = new BinaryStream();

    this.firstStage.write(temp);

    this.secondStage.write(temp);

    temp.finish(this.tag);

    stream.writeNested(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getState());
  }

  @Override
  public void decode(BinaryStream stream) throws CryptoException2 {
    BinaryStream temp = stream.readNested();
    readHeader(temp);

    this.firstStage.read(temp);

    this.secondStage.read(temp);

    temp.endNested();
  }
}
