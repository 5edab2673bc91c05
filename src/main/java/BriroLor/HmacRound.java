package BriroLor;

import java.security.ProviderException;
import java.security.SecureRandom;

/**
 * Helpers around hashes and keyed hashes: creating one by name, reading its value and size, and
 * random bytes for keys, salts and IVs.
 */
class HmacRound {
	/**
	 * One shared SecureRandom serves all keys, salts and IVs.
	 */
	private static final SecureRandom random = new SecureRandom();

	static HashAlgorithm createDigest(String name) throws DigestException {
		try {
			return HashAlgorithm.create(name);
		} catch (ProviderException e) {
			throw new DigestException(e.getMessage());
		}
	}

	static int digestBits(HashAlgorithm hash) {
		// getByteCount is hashBits / 8, so the result equals hashBits only when hashBits is a
		// multiple of 8.
		return hash.getByteCount() * 8;
	}

	static byte[] digestValue(HashAlgorithm hash) {
		return hash.getHash();
	}

	static byte[] finish(HashAlgorithm hash) {
		return hash.getHash();
	}

	static byte[] digest(HashAlgorithm hash) {
		return hash.getHash();
	}

	static byte[] getMac(HashAlgorithm mac) {
		return mac.getHash();
	}

	static byte[] randomBytes(int count) {
		byte[] bytes = new byte[count];
		random.nextBytes(bytes);
		return bytes;
	}

	static byte[] generate(int count) {
		return randomBytes(count);
	}
}
