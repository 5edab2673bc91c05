/*
 * Writes a lone false flag in place of a null or empty byte record, and decodes nothing once the
 * stream has ended.
 */
package BriroLor;

class ConditionalWriter extends ByteArrayRecord
{
        @Override
	public void encode(BerBuffer stream) throws CryptoException2
	{
		if(data == null || data.length == 0)
		{
			stream.writeFlag(false);
			return;
		}
		super.encode(stream);
	}
	
        @Override
	public void decode(BerBuffer stream) throws CryptoException2
	{
		if(stream.isAtEnd())
		{
			return;
		}
		super.decode(stream);
	}
}
