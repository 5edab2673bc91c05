/*
 * Encodes buffered input in blocks through a BlockEncoder and passes encoded output to an optional
 * sink while counting the bytes. write3 is a state machine: state 0 builds the encoder and moves
 * to 3, state 3 encodes the pending input, state 1 finishes the encoder and moves to 2, and any
 * other state does nothing.
 */
package BriroLor;

class StreamWriter extends BaseStreamEncoder implements ChainedSink
{
  private int blockSize = 16;
  
  private BlockEncoder encoder = null;
  
  private ByteSink sink = null;
  
  public StreamWriter(int blocks)
  {
    this.blockSize = blocks;
    
    this.state = 0;
    
    this.chunks = new ChunkBuffer();
    reset();
  }
  
  @Override
  public int write3(byte[] buffer, int offset, int count)
    throws CryptoException2
  {
    try
    {
      switch (this.state)
      {
        case 0: 
          this.state = 3;
          // The encoder's size is count when it is positive, else 4096; a first call with count 0
          // uses 4096.
          this.encoder = new BlockEncoder(null, this.blockSize, this, 
                                          count > 0 ? count : 4096);
          break;
        case 1: 
          if (this.encoder == null) 
          {
            this.encoder = new BlockEncoder(null, this.blockSize, this, count);
          }
          this.encoder.finish();
          this.state = 2;
          return 0;
        case 3: 
          break;
        default: 
          return 0;
      }
      // Input is pulled until readNext returns -1, but only when hasPending is false.
      if (!hasPending()) 
      {
        for (int next = 0; (next = readNext()) != -1;) 
        {
          this.encoder.encode(next);
        }
      }
    }
    catch (Exception ce3)
    {
      // Any failure becomes code 104, without the original exception attached.
      throw new CryptoException2(104, "Error encoding data.");
    }
    return 0;
  }
  
  public void setSink(ByteSink out)
  {
    this.sink = out;
  }
  
  public void write(byte[] buffer, int offset, int count)
  {
    if (this.sink != null) {
      try
      {
        this.sink.write(buffer, offset, count);
      }
      catch (Exception e) {}
    }
    // The count grows even with no sink, or when the sink throws.
    this.bytesWritten += count;
  }
}
