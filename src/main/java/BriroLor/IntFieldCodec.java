package BriroLor;

class IntFieldCodec extends BaseRecord
{
    public IntFieldCodec()
    {
        tag = 5;
    }

    @Override
    public void encode(BinaryStream stream) throws CryptoException2
    {
        // Only the type code is written, with no value, while decode reads a header and a body.
        stream.writeByte(tag);
    }

    @Override
    public void decode(BinaryStream stream) throws CryptoException2
    {
        stream.readHeader();
        readBody(stream);
    }
}
