package BriroLor;

import java.util.Vector;

class ExtKeyUsageExtension extends EncodableBase {
	public ExtKeyUsageExtension () {
		tag = 48;
	}

	public void addUsage (KeyPurposeId usage) {
		usages.add (usage);
	}

	Vector usages = new Vector ();

	/**
	 * Encode data into an output buffer.
	 *
	 * @param buffer		The buffer to add the data to.
	 * @throws CryptoException2 An error occurred during encoding
	 */
	@Override
	public void encode (BerBuffer buffer) throws CryptoException2 {
		// Entries are encoded into a separate stream first so the outer tag and length can be
		// written once the contents are known.
		BerBuffer nested = new BerBuffer ();

		for (int i = 0; i < usages.size (); ++i) {
			// The vector is untyped, so each element is checked before the cast; a wrong element
			// type fails the whole encode.
			if (!(usages.get (i) instanceof KeyPurposeId))
				throw new CryptoException2 (222,
					"Type validation error in ExtKeyUsage.");
			((KeyPurposeId)usages.get (i)).encode (nested);
		}

		// Tag 48 is set in the constructor and wraps the sequence of usages.
		nested.wrap (tag);

		buffer.write (nested.getData (), nested.getOffset (),
			nested.getLength (), nested.getHeaderLength ());
	}

	/**
	 * Decode data from an input buffer.
	 *
	 * @param buffer		The buffer to update with decoded data
	 * @throws CryptoException2 An error occurred during decoding
	 */
	@Override
	public void decode (BerBuffer buffer) throws CryptoException2 {
 		BerBuffer sequence = buffer.openNested ();
		checkTag (sequence);
		// Decoding replaces any usages added earlier rather than appending to them.
		usages = new Vector ();
		// Reads usages until the nested sequence is used up; an empty sequence leaves the list
		// empty.
		while (!sequence.atEnd ()) {
			KeyPurposeId u = new KeyPurposeId ();
			u.decode (sequence);
			usages.add (u);
		}
		sequence.closeNested ();
	}

}
