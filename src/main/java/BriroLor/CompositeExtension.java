package BriroLor;

class CompositeExtension extends EncodableBase
 {
	/**
	 * Tag 48 wraps the key usage followed by the constraints.
	 */
	public CompositeExtension () {
		tag = 48;
	}
	ExtensionDelegate keyUsage = new ExtensionDelegate ();
	ConstraintsField constraints = new ConstraintsField ();

	/**
	 * Encode data into an output buffer.
	 *
	 * @param blind		The buffer to add the data to.
	 * @throws CryptoException2 An error occurred during encoding
	 */
	@Override
	public void encode (BerBuffer blind) throws CryptoException2 {
		BerBuffer nested = new BerBuffer ();

		// The order of these two calls fixes their order on the wire, and decode reads them back
		// in the same order.
		keyUsage.encode (nested);
		constraints.encode (nested);

		nested.wrap (tag);

		blind.write (nested.getData (), nested.getOffset (),
			nested.getLength (), nested.getHeaderLength ());
	}

	/**
	 * Decode data from an input buffer.
	 *
	 * @param stream		The buffer to update with decoded data
	 * @throws CryptoException2 An error occurred during decoding
	 */
	@Override
	public void decode (BerBuffer stream) throws CryptoException2 {
 		// Decoding expects the same order as encode: key usage first, then constraints.
 		BerBuffer nested = stream.openNested ();

		checkTag (nested);
		keyUsage.decode (nested);
		constraints.decode (nested);
		nested.closeNested ();
	}
 }
