package BriroLor;

/**
 * Writes only a false flag when the data is empty, and reads nothing at end of stream, so the
 * record is optional at the tail.
 */
class ConditionalWriter extends ByteArrayRecord
{
        @Override
	public void write(BinaryStream stream) throws CryptoException2
	{
		if(data == null || data.length == 0)
		{
			stream.writeFlag(false);
			return;
		}
		super.write(stream);
	}
	
        @Override
	public void read(BinaryStream stream) throws CryptoException2
	{
		if(stream.isAtEnd())
		{
			return;
		}
		super.read(stream);
	}
}
