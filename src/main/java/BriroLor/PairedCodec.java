package BriroLor;

class PairedCodec extends BaseField
{
  PrefixField firstStage = new PrefixField();
  BaseField secondStage = new BaseField();

  public PairedCodec() {
    this.tag = 48;

    this.secondStage.setPresent(false);
  }

  public void encode(DataStream stream) throws CryptoException {
    DataStream temp = new DataStream();

    this.firstStage.encode(temp);

    this.secondStage.encode(temp);

    temp.finish();

    stream.writeNested(temp.getBuffer(), temp.getOffset(), temp.getLength(), temp.getState());
  }

  public void decode(DataStream stream) throws CryptoException {
    DataStream temp = stream.readNested();
    readHeader(temp);

    this.firstStage.decode(temp);

    this.secondStage.decode(temp);

    this.secondStage.skipRest(temp);

    temp.endNested();
  }
}
