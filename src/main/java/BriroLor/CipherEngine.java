package BriroLor;

import java.security.MessageDigest;

/**
 * A running hash chosen by number: 1 MD5, 2 SHA-1, 3 SHA-256, 4 SHA-384, 5 SHA-512.
 */
class CipherEngine {
	private static final String[] NAMES = { "MD5", "SHA-1", "SHA-256", "SHA-384", "SHA-512" };
	private MessageDigest digest;

	private CipherEngine(MessageDigest digest) {
		this.digest = digest;
	}

	/**
	 * Ids are 1-based; any id outside 1 to 5 throws before a digest is looked up.
	 */
	static CipherEngine forId(int id) throws Exception {
		if (id < 1 || id > NAMES.length)
			throw new DigestException("Unknown hash algorithm id " + id + ".");
		return new CipherEngine(MessageDigest.getInstance(NAMES[id - 1]));
	}

	/** An engine that goes on from this one's state. */
	CipherEngine copy() throws Exception {
		// The clone lets one shared prefix go on to different ends. A digest whose provider cannot
		// clone makes this call throw.
		return new CipherEngine((MessageDigest) digest.clone());
	}

	void update(byte[] data) throws DigestException {
		digest.update(data);
	}

	/** Adds the data followed by the key. */
	void updateWithKey(byte[] data, byte[] key) throws DigestException {
		digest.update(data);
		digest.update(key);
	}
}
