/*
 * Encodes and decodes a tag-48 structure holding a version field, a boolean field and an optional
 * checksum. On encode, the checksum's enabled flag decides whether it is written. On decode, that
 * flag is set by whether a tag-48 element follows the boolean.
 */
package BriroLor;

class CodecPipeline extends EncodableBase
{
  VersionField header = new VersionField();
  BoolField body = new BoolField();
  ChecksumField checksum = new ChecksumField();
  
  public CodecPipeline()
  {
    tag = 48;
  }
  
  @Override
  public void encode(BerBuffer bs)
    throws CryptoException2
  {
    BerBuffer inner = new BerBuffer();
    
    this.header.encode(inner);
    this.body.encode(inner);
    if (this.checksum.isEnabled()) {
      this.checksum.encode(inner);
    }
    inner.writeTypeCode(this.tag);
    bs.write(inner.getBuffer(), inner.getStart(), inner.getEnd(), inner.getCount());
  }
  
  @Override
  public void decode(BerBuffer bs)
    throws CryptoException2
  {
    BerBuffer inner = bs.duplicate();
    
    readHeader(inner);
    this.header.decode(inner);
    this.body.decode(inner);
    if (inner.readTypeCode() == 48)
    {
      this.checksum.setEnabled(true);
      this.checksum.decode(inner);
    }
    else
    {
      this.checksum.setEnabled(false);
    }
    inner.finish();
  }
}
