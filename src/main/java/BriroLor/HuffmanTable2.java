package BriroLor;

/**
 * Finds the huffman encodings given the huffman frequencies.
 */

class HuffmanTable2
{

  static private byte[] reverseBits = null;
  
  /**
   * Table of the 4-bit reversal of each nibble, for example 1 (0001) maps to 8 (1000) and 3 (0011)
   * to 12 (1100).
   */
  static
  {
    // Reversed values of 0..3
    reverseBits = new byte[16];
    reverseBits[0] = 0x0; // 0000
    reverseBits[1] = 0x8; // 1000
    reverseBits[2] = 0x4; // 0100
    reverseBits[3] = 0xC; // 1100

    // Remaining entries
    for (int i = 0; i < 4; i ++)
    {
      // Setting bit 2 of the input sets bit 1 of the reversed value, hence +2; bit 3 maps to bit
      // 0, hence +1; both give +3.
      reverseBits[i + 4]   = (byte) ((reverseBits[i] + 0x2) & 0xF);
      reverseBits[i + 8]   = (byte) ((reverseBits[i] + 0x1) & 0xF);
      reverseBits[i + 12]  = (byte) ((reverseBits[i] + 0x3) & 0xF);
    }
  }
  
  /**
   * Reverses the bit order of a 16-bit code.
   *
   * @param code    code to reverse.
   */
  public static short reverseBitsOf(int code)
    throws RuntimeException
  {
    // Reverses each nibble and swaps nibble positions; for example 0x0001 becomes 0x8000.
    return (short) (reverseBits[code & 0xF] << 12 | 
                    reverseBits[(code >> 4) & 0xF] << 8 |
                    reverseBits[(code >> 8) & 0xF] << 4 |
                    reverseBits[code >> 12] & 0xF);
  }
  
  public byte maxLength = 15;
  public short[] counts;
  public short[] codes;
  public byte[] lengths;
  
  private BitOutputBuffer listener = null;
  
  /**
   * All arrays have one slot per symbol and start at zero, so unused symbols keep length 0 and get
   * no code.
   */
  public HuffmanTable2(int size, int maxlen)
  {
    // Max length of tree.
    this.maxLength = (byte) maxlen;
    
    // Multiplicity of symbol
    this.counts = new short[size];
    
    // Encoded value.
    this.codes = new short[size];
    
    // Length of encoded value.
    this.lengths = new byte[size];
    
    for (int i = 0; i < size; i ++)
    {
      this.counts[i] = 0;
      this.codes[i] = 0;
      this.lengths[i] = 0;
    }
  }
  
  /**
   * Builds the code lengths and the codes from the symbol counts.
   */
  public void decodeAll()
    throws DecodeException
  {
    try
    {
      // Create tree.
      buildTree(this.counts).assignCodes(this.lengths, 0);
      
      // Count the code lengths.
      short[] blcount = countLengths(this.lengths);
      
      // Assign the codes.
      assignCodes(this.lengths, blcount);
    }
    catch (DecodeException e)
    {
      // Error 132 means the heap held at most one symbol; that symbol gets length 1 instead of
      // building a tree.
      if (e.getCode() == 132)
      {
        // Trivial heap: give the single used symbol a length of one.
        fixSingleCode();
      }
      else
      {
        // No fix here.
        throw e;
      }
    }
  }

  public void setListener(BitOutputBuffer obj)
  {
    this.listener = obj;
  }
  
  /**
   * setListener must be called first, or this throws a NullPointerException.
   */
  public void emit(int sym)
  {
    this.listener.putBits(this.codes[sym], this.lengths[sym]);
  }
  
  /**
   * Returns one past the index of the last symbol with a nonzero length.
   *
   * @return  number of symbols in use.
   */
  public int usedLength()
  {
    int max = this.lengths.length - 1;
    while (this.lengths[max] == 0 && max > 0)
    {
      max --;
    }
    return max + 1;
  }
  
  /**
   * Builds a Priority Queue and puts it into a HuffmanNode tree.
   *
   * @param histogram   frequencies in the alphabet
   */
  private HuffmanNode buildTree(short[] histogram)
    throws DecodeException
  {
    NodeQueue pq = new NodeQueue(histogram, histogram.length);
    // Merges the two lowest nodes until one root is left.
    while (pq.size > 1)
    {
      HuffmanNode n1 = pq.poll();
      HuffmanNode n2 = pq.poll();
      
      pq.add(new HuffmanNode(n1, n2));
    }
    return pq.poll();
  }
  
  /**
   * Limit lengths to max length and clean up code tree afterwards.
   *
   * @param  lengths    array of lengths of each code.
   * @param  lengthCnt  an alphabet whose value corresponds to (# symbols w/ code length).
   * @param  overflow   deficit of the code tree after limiting.
   */
  private void limitLengths(byte[] lengths, short[] lengthCnt, int overflow)
    throws DecodeException
  {
    int ml = this.maxLength;
    while (true)
    {
      ml --;
      if (lengthCnt[ml] == 0)
      {
        continue;
      }
      do
      {
        lengthCnt[ml] --;
        lengthCnt[ml + 1] ++;
        overflow -= 1 << (this.maxLength - ml);
        ml ++;
      }
      while (overflow > 0 && ml < this.maxLength);
      if (overflow <= 0)
      {
        break;
      }
    }
    
    // Any overpayment is handed back by moving overflow/2 symbols from maxLength to maxLength-1.
    if (overflow < 0)
    {
      lengthCnt[this.maxLength] = ((short)(lengthCnt[this.maxLength] + (short) (overflow / 2)));
      lengthCnt[(this.maxLength - 1)] = ((short)(lengthCnt[(this.maxLength - 1)] - (short) (overflow / 2)));
    }
    try
    {
      // Lengths are handed out again in queue order, so the longest lengths go to the first
      // symbols polled.
      NodeQueue nodes = new NodeQueue(this.counts, this.counts.length);
      
      for (int plen = this.maxLength; plen >= 1; plen --)
      {
        for (int num = 0; num < lengthCnt[plen]; num ++)
        {
          HuffmanNode node = nodes.poll();
          lengths[node.symbol] = (byte) plen;
        }
      }
    }
    catch (DecodeException e)
    {
      if (e.getCode() == 132)
      {
        throw new DecodeException(199,
                                  "Unexpected trivial heap.");
      }
      else
      {
        throw e;
      }
    }
  }
  
  /**
   * Computes the max deficit of the input codes.
   *
   * @param  lengthCnt  an alphabet whose value corresponds to (# symbols w/ code length).
   */
  private int computeDeficit(byte[] lengthCnt)
    throws DecodeException
  {
    int deficit = 0;
    int carry = 0;
    // Scans lengths above the maximum from longest to shortest, halving the carry at each level;
    // an odd carry means the overlong lengths cannot be merged evenly.
    for (int i = this.maxLength + 100 - 1; i >= this.maxLength + 1; i --)
    {
      if (carry % 2 != 0)
      {
        throw new DecodeException(199, "Uneven overflow.");
      }
      carry /= 2;
      deficit += (lengthCnt[i] + carry);
      carry += lengthCnt[i];
    }
    return deficit;
  }
  
  /**
   * Counts the symbols of each code length, capping lengths at the maximum.
   *
   * @param   lengths  alphabet of element's code length.
   * @return  an alphabet whose value corresponds to (# symbols w/ code length).
   */
  private short[] countLengths(byte[] lengths)
    throws DecodeException
  {
    // Lengths over maxLength are tallied here before being capped; lengths of maxLength+100 or
    // more would overflow this array.
    byte[] lengthCnt = new byte[this.maxLength + 100];
    for (int i = 0; i < this.maxLength + 100; i++) 
    {
      lengthCnt[i] = 0;
    }
    boolean hasPeg = false;
    
    short[] blcount = new short[this.maxLength + 1];
    for (int i = 0; i <= this.maxLength; i++) 
    {
      blcount[i] = 0;
    }
    for (int i = 0; i < lengths.length; i++)
    {
      if (lengths[i] > this.maxLength)
      {
        lengthCnt[lengths[i]] = ((byte) (lengthCnt[lengths[i]] + 1));
        lengths[i] = this.maxLength;
        hasPeg = true;
      }
      blcount[lengths[i]] = ((short) (blcount[lengths[i]] + 1));
    }
    if (hasPeg) {
      limitLengths(lengths, blcount, computeDeficit(lengthCnt));
    }
    return blcount;
  }
  
  /**
   * Assigns codes to the symbols based on a unique lengths.
   *
   * @param   lengths   alphabet of element's code length.
   * @param   blcount   an alphabet whose value corresponds to (# symbols w/ code length).
   */
  private void assignCodes(byte[] lengths, short[] blcount)
    throws DecodeException
  {
    int end = 0;
    
    blcount[0] = 0;
    
    int[] nextCode = new int[this.maxLength + 1];
    for (int i = 1; i <= this.maxLength; i++)
    {
      nextCode[i] = end;
      // Each code of length i uses 2^(16-i) of a 16-bit space; a complete prefix code fills
      // exactly 65536.
      end += (blcount[i] << 16 - i);
    }
    if (end != 65536) 
    {
      throw new DecodeException(199,
                                "Codes do not add up");
    }
    for (int i = 0; i < lengths.length; i++) 
    {
      if (lengths[i] != 0)
      {
        // Codes are built from the top bit and then bit-reversed, so the shortest code occupies
        // the low bits when emitted.
        this.codes[i] = reverseBitsOf(nextCode[lengths[i]]);
        nextCode[lengths[i]] += (1 << 16 - lengths[i]);
      }
    }
  }
  
  /**
   * Gives length 1 to the first symbol with a nonzero count; if every count is zero, nothing
   * changes.
   */
  private void fixSingleCode()
  {
    int i = 0;
    while ((i < counts.length) && (counts[i] == 0)) 
    {
      i++;
    }
    if (i != counts.length) 
    {
      lengths[i] = 1;
    }
  }
}
