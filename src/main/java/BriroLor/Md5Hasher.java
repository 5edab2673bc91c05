package BriroLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Computes HMAC values based on the MD5 algorithm for a fixed key.
 */
class Md5Hasher extends HmacUtil {
	byte[] hashedKey;
	MessageDigest md5;

	/**
	 * Creates a HmacMD5 instance.
	 * @param key The HMAC key.
	 * @throws CryptoException2 if MD5 is not available.
	 */
	Md5Hasher(byte[] key) throws CryptoException2 {
		try {
			md5 = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			throw new CryptoException2(e);
		}
		// The key is prepared once, so each transform call only hashes the data.
		hashedKey = normalizeKey(md5, key);
	}
	/**
	 * Hmac transformation
	 * @param data The data to apply the transformation to 
	 * @return The HMAC value
	 */
	public byte[] transform(byte[] data) {
		// The shared MessageDigest makes an instance unsafe for concurrent calls.
		return hmac(md5, hashedKey, data);
	}
}
