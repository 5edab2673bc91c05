/*
 * Encoding and decoding both pass straight to an EncodableField, and this class adds no tag of its
 * own.
 */
package BriroLor;

class ExtensionDelegate extends EncodableBase
 {
	EncodableField delegate = new EncodableField ();
	@Override
	public void encode (BerBuffer buffer) throws CryptoException2 {
		delegate.encode(buffer);
	}

	@Override
	public void decode (BerBuffer stream) throws CryptoException2 {
		delegate.decode (stream);
	}
 }
