package BriroLor;

/**
 * Settings of a symmetric cipher (legal sizes in bits, mode, padding, key and IV) that make its
 * encrypting and decrypting transforms.
 */
public abstract class ComponentCore {
	protected KeySizeRange[] keySizes;
	protected KeySizeRange[] ivSizes;
	/**
	 * Defaults are a 64-bit block and IV, mode 1 (CBC) and padding 2 (PKCS7), in the numbering
	 * CipherModeBase uses.
	 */
	protected int blockBits = 64;
	protected int ivBits = 64;
	protected int keyBits;
	protected int mode = 1;
	protected int padding = 2;
	protected byte[] key;
	protected byte[] iv;

	public void setKey(byte[] key) throws DigestException {
		// The length is checked in bits against the legal sizes before anything is stored.
		if (!KeySizeRange.allows(keySizes, key.length * 8))
			throw new DigestException("Specified key is not a valid size for this algorithm.");
		// A copy is kept, so later changes to the caller's array have no effect here.
		this.key = key.clone();
		keyBits = key.length * 8;
	}

	public void setIv(byte[] iv) throws DigestException {
		// With no IV sizes set, an IV of any length is accepted.
		if (ivSizes != null && !KeySizeRange.allows(ivSizes, iv.length * 8))
			throw new DigestException("Specified initialization vector (IV) is not a valid size for this algorithm.");
		this.iv = iv.clone();
		ivBits = iv.length * 8;
	}

	public void generateKey() throws DigestException {
		// The new key has the same size as the current one.
		setKey(HmacRound.randomBytes(keyBits / 8));
	}

	public void generateIv() throws DigestException {
		setIv(HmacRound.randomBytes(ivBits / 8));
	}

	public abstract BlockCipher createEncryptor(byte[] key, byte[] iv) throws DigestException;

	public abstract BlockCipher createDecryptor(byte[] key, byte[] iv) throws DigestException;

	/** Gives each of the 8 DES key bytes at offset odd parity. */
	protected static void fixParity(byte[] key, int offset) {
		SymmetricCipherSpec.adjustParity(key, offset);
	}
}
