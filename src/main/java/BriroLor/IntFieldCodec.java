/*
 * Encodes a value with tag 5 as the tag byte alone; decoding reads the header and then the body.
 */
package BriroLor;

class IntFieldCodec extends EncodableBase
{
    public IntFieldCodec()
    {
        tag = 5;
    }

    @Override
    public void encode(BerBuffer stream) throws CryptoException2
    {
        stream.writeByte(tag);
    }

    @Override
    public void decode(BerBuffer stream) throws CryptoException2
    {
        stream.readHeader();
        readBody(stream);
    }
}
