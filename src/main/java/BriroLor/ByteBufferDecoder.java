package BriroLor;

class ByteBufferDecoder extends InputReader
{
   /**
    * Creates a decoder over the given range of the byte array.
    */
   ByteBufferDecoder(byte[] data, int offset, int length)
   {
      this();
      append(data, offset, length);
   }


   /**
    * Decodes the whole array; a null array throws NullPointerException.
    */
   ByteBufferDecoder(byte[] data)
   {
      this(data, 0, data.length);
   }


   /**
    * Starts empty; data is added later through append.
    */
   ByteBufferDecoder()
   {
   }


   /**
    * Supplies the block accessor used by this decoder.
    */
   protected BlockAccessor createAccessor()
   {
    return new ByteBlockAccessor();
   }
}
