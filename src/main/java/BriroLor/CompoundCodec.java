/*
 * Encodes and decodes a tagged pair of BinaryInt values: both parts go into an inner BerBuffer,
 * which is written to the outer stream as one block under tag 48.
 */
package BriroLor;

class CompoundCodec extends EncodableBase
{
    BinaryInt firstPart = new BinaryInt();
    BinaryInt secondPart = new BinaryInt();

    public CompoundCodec()
    {
        tag = 48; //  0x30
    }

    @Override
    public void encode(BerBuffer stream) throws CryptoException2
    {
        BerBuffer inner = new BerBuffer();
        firstPart.encode(inner);
        secondPart.encode(inner);
        inner.writeTypeCode(tag);
        stream.writeBlock(inner.getBuffer(), inner.getOffset(), inner.getLength(), inner.getCount());
    }

    @Override
    public void decode(BerBuffer stream) throws CryptoException2
    {
        BerBuffer inner = stream.asReader();
        readTypeCode(inner);
        // Parts are decoded in the same order that encode writes them.
        firstPart.decode(inner);
        secondPart.decode(inner);
        inner.finish();
    }
}
