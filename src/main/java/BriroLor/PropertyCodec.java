/*
 * Writes a key field followed by a value field into a temporary buffer, wraps that buffer in the
 * tag set by the constructor and appends it to the destination; decode reads the wrapped sequence
 * back in the same order and then finishes it.
 */
package BriroLor;

class PropertyCodec extends EncodableBase
{
	KeyField keyField = new KeyField();
	ValueField valueField = new ValueField();

	public PropertyCodec()
	{
		tag = 48;
	}

	public void encode(BerBuffer dest) throws CryptoException
	{
		BerBuffer tempbuf = new BerBuffer();
		keyField.encode(tempbuf);
		valueField.encode(tempbuf);
		tempbuf.wrap(tag);
		dest.append(tempbuf.getData(), tempbuf.getOffset(), tempbuf.getLength(), tempbuf.getPosition());
	}

	public void decode(BerBuffer src) throws CryptoException
	{
		BerBuffer tempbuf = src.readSequence();
		readTag(tempbuf);
		keyField.decode(tempbuf);
		valueField.decode(tempbuf);
		tempbuf.finish();
	}
}
