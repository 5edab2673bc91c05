package BriroLor;

import java.security.ProviderException;

/**
 * Settings of a symmetric cipher (legal sizes in bits, mode, padding, key and IV) that make its
 * encrypting and decrypting transforms.
 */
public abstract class SymmetricCipherSpec {
	protected KeySizeRange[] legalKeySizes;
	protected KeySizeRange[] legalBlockSizes;
	protected int feedbackSize;
	protected int blockSize;
	protected int keySize;
	protected int mode;
	protected int padding;
	protected byte[] key;
	protected byte[] iv;

	public void setKey(byte[] key) throws ProviderException {
		// Sizes are checked in bits, so a 16-byte key is checked as 128.
		if (!KeySizeRange.allows(legalKeySizes, key.length * 8))
			throw new ProviderException("Specified key is not a valid size for this algorithm.");
		// Kept as a copy, so later changes to the caller's array do not reach the stored key.
		this.key = key.clone();
		keySize = key.length * 8;
	}

	public void setIv(byte[] iv) throws ProviderException {
		// The IV must be exactly one block; blockSize is in bits, so 8 bytes match 64.
		if (iv.length * 8 != blockSize)
			throw new ProviderException("Specified initialization vector (IV) does not match the block size for this algorithm.");
		this.iv = iv.clone();
	}

	public abstract BlockCipher createEncryptor(byte[] key, byte[] iv) throws ProviderException;

	public abstract BlockCipher createDecryptor(byte[] key, byte[] iv) throws ProviderException;

	/** Gives each of the 8 DES key bytes at offset odd parity. */
	protected static void adjustParity(byte[] key, int offset) {
		for (int i = offset; i < offset + 8; i++)
			key[i] = (byte) ((key[i] & 0xfe) | ((Integer.bitCount(key[i] & 0xfe) & 1) ^ 1));
	}
}
