/*
 * HMAC over SHA-1; init, update and finish are other names for reset and the HashAlgorithm block
 * methods.
 */
package BriroLor;

/**
 * HMAC using SHA-1.
 */
public class HmacSha1 extends HmacBase {
	public HmacSha1() throws DigestException {
		this(null);
	}

	public HmacSha1(byte[] key) throws DigestException {
		super("SHA1", key);
	}

	/** Starts a new message with the same key. */
	public void init() throws DigestException {
		reset();
	}

	public int update(byte[] input, int offset, int count, byte[] output, int outputOffset) {
		return transformBlock(input, offset, count, output, outputOffset);
	}

	/**
	 * Returns a copy of the last input bytes; the MAC itself is read afterwards with getHash.
	 */
	public byte[] finish(byte[] input, int offset, int count) {
		return transformFinalBlock(input, offset, count);
	}
}
