/*
 * Computes an HMAC over a 64-byte block with any MessageDigest: the key is XORed with inner and
 * outer pads, the message is hashed behind the inner pad, and that hash is hashed again behind the
 * outer pad.
 */
package BriroLor;

import java.security.MessageDigest;

class HmacUtil {

	private static final int BLOCK_SIZE	= 64;
	private static final int IPAD		= 0x36;
	private static final int OPAD		= 0x5C;

	/**
	 * Reads exactly the first 64 key bytes, so the key must already be normalized to that length.
	 */
	static byte[] hmac(MessageDigest digester, byte[] key, byte[] message) {

		byte[] ipad = new byte[BLOCK_SIZE];

		for (int i = 0; i < BLOCK_SIZE; i++) {
			ipad[i] = (byte) (key[i] ^ IPAD);
		}

		byte[] opad = new byte[BLOCK_SIZE];

		for (int i = 0; i < BLOCK_SIZE; i++) {
			opad[i] = (byte) (key[i] ^ OPAD);
		}


		byte[] innerInput = new byte[BLOCK_SIZE + message.length];

		System.arraycopy(ipad, 0, innerInput, 0, BLOCK_SIZE);
		System.arraycopy(message, 0, innerInput, BLOCK_SIZE, message.length);

		byte[] hash = digester.digest(innerInput);

		byte[] outerInput = new byte[BLOCK_SIZE + hash.length];
		System.arraycopy(opad, 0, outerInput, 0, BLOCK_SIZE);
		System.arraycopy(hash, 0, outerInput, BLOCK_SIZE, hash.length);

		return digester.digest(outerInput);

	}

	/**
	 * Keys over 64 bytes are hashed first; the key is then zero-padded to 64.
	 */
	static byte[] normalizeKey(MessageDigest digester, byte[] key)
			throws CryptoError {

        byte[] result;

        // A 20-byte key is copied into 64 zero bytes; a 100-byte key becomes a digest first, which
        // must then fit in 64 bytes.
        if (key.length > BLOCK_SIZE) {
			key = digester.digest(key);
		}
		result = new byte[BLOCK_SIZE];
		System.arraycopy(key, 0, result, 0, key.length);

		return result;
	}

}
