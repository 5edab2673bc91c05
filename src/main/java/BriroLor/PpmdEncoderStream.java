/*
 * A compressor stream that writes a two-byte header of order and memory size, then encodes input
 * with a PpmdModel into a BitWriter. Bytes produced so far reach the caller through copyOutput.
 * The integer state selects the phase: 0 writes the header and builds the model, 3 encodes, 1
 * finishes with one last encode, and 2 (the default case) only drains the remaining output.
 */
package BriroLor;

class PpmdEncoderStream extends CompressorStream {
  private PpmdModel model;

  private int order = 16;
  private int memorySize = 64;
  private boolean headerWritten = false;
  
  public PpmdEncoderStream(int order, int memorySize) {
    this.order = order;
    this.memorySize = memorySize;
    bitWriter = new BitWriter();
    state = 0;
    position = 0;
    buffer = new byte[65535];
    readIndex = writeIndex = 0;
    reset();
  }

  @Override
  public int process(byte[] data, int off, int len) throws CryptoException2 {
    try {

	    switch (state) {
	      case 0:
	        // Order minus one fills the low four bits and memory size minus one sits above them.
	        // For example, order 16 and size 64 give 15 | 63<<4 = 0x3FF, written as the low byte
	        // 0xFF then the high byte 0x03.
	        int header = order-1 | ((memorySize-1) << 4);
	        header &= 0xFFFF;
	        bitWriter.writeBits((header) & 0xFF, 8);
	        bitWriter.writeBits((header >>> 8) & 0xFF, 8);
	
	        model = new PpmdModel(order, memorySize);
	
	        if (!model.allocate(0L)) {
	          throw new CryptoException2(153, "Memory allocation for PPMd failed!"); //$NON-NLS-1$
	        }
	
	        // There is no break here, so state 0 falls straight into the encode of state 3 on the
	        // same call.
	        state = 3;
	          
	      case 3:
	        headerWritten = true;  
	          
	        PpmdModel.Source input = new PpmdModel().new Source(this);
	        int r = model.encode(input, bitWriter);
	        int ret = copyOutput(data, off, len);
	        
	        // Once encode returns 1, the stream moves to state 2, where later calls only hand out
	        // the output that remains.
	        if (r == 1)
	          state = 2;

	        return ret;
	        
	      case 1:
	        // headerWritten prevents a second header when state 3 already ran. A stream sent
	        // straight to state 1 still gets its header.
	        if (!headerWritten) {
	          header = order-1 | ((memorySize-1) << 4);
	          header &= 0xFFFF;
	          bitWriter.writeBits((header) & 0xFF, 8);
	          bitWriter.writeBits((header >>> 8) & 0xFF, 8);
	        }

	        if (model == null) {
	          model = new PpmdModel(order, memorySize);
	
	          if (!model.allocate(0L)) {
	            throw new CryptoException2(153, "Memory allocation for PPMd failed!"); //$NON-NLS-1$
	          }
	        }
	          
	        input = new PpmdModel().new Source();
	        model.encode(input, bitWriter);
	        ret = copyOutput(data, off, len);
	
	        // headerWritten is cleared after finishing, so any later pass through state 1 writes a
	        // header again.
	        state = 2;
	        headerWritten = false;
	        return ret;
	        
	      default:
	        return copyOutput(data, off, len);
	    }
    }
    catch (Exception ex) {
      // Any failure inside is replaced by a single encoding error with code 101.
      throw new CryptoException2(101, "Error encoding data."); //$NON-NLS-1$
    }
  }
}
