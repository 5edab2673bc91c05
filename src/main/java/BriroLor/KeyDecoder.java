/*
 * Builds RSA keys from two byte arrays read from a reader, then calls buildKeys with the password.
 */
package BriroLor;

import java.math.BigInteger;

class
KeyDecoder extends RsaKeyBuilder
 {
	/**
	 * A signum of 1 reads each byte array as a non-negative number. Any failure while reading
	 * becomes CryptoException2 280.
	 */
	public KeyDecoder (ByteReader blind, String password) {
		try {
			publicExponent = new BigInteger (1, blind.readBytes ());
			modulus = new BigInteger (1, blind.readBytes ());
		}
		catch (Exception e) {
			throw new CryptoException2 (280,
				"Error decoding key: password was incorrect.");
		}

		buildKeys (password);
	}

 }
