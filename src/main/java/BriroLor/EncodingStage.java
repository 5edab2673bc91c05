/*
 * BER-encodes three parts inside one SEQUENCE (tag 48), the last under context tag 128; decode
 * reads them in the same order and checkEnd rejects trailing bytes.
 */
package BriroLor;

class EncodingStage
  extends EncodableBase
{
  LeadingRecord prefixFilter;
  TrailingRecord suffixFilter;
  ConditionalWriter bitFilter;
  
  public EncodingStage()
  {
    prefixFilter = new LeadingRecord();
    suffixFilter = new TrailingRecord();
    bitFilter = new ConditionalWriter();
    

    tag = 48;
    bitFilter.setTag(128);
  }
  

  @Override
  public void encode(BerBuffer bs)
    throws CryptoException2
  {
    // Parts go into a scratch buffer first so the outer length is known before writing.
    BerBuffer bs2 = new BerBuffer();
    prefixFilter.encode(bs2);
    suffixFilter.encode(bs2);
    bitFilter.encode(bs2);
    bs2.setTag(tag);
    bs.write(bs2.getTag(), bs2.getBuffer(), bs2.getOffset(), bs2.getLength());
  }
  

  @Override
  public void decode(BerBuffer bs)
    throws CryptoException2
  {
    BerBuffer bs2 = bs.readNested();
    checkTag(bs2);
    prefixFilter.decode(bs2);
    suffixFilter.decode(bs2);
    bitFilter.decode(bs2);
    bs2.checkEnd();
  }
}
