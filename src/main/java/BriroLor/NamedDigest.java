/*
 * Wraps a platform MessageDigest chosen by a loosely written algorithm name. Optional initial data
 * is fed in on every reset, so each message starts hashed with it; blocks then go straight to the
 * digest.
 */
package BriroLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.ProviderException;

/**
 * A hash of the platform by its name (MD5, SHA1, SHA256, ...). Initial data, when given, starts
 * every message.
 */
public class NamedDigest extends HashAlgorithm {
	private MessageDigest digest;
	private byte[] initialData;

	public NamedDigest(String name, byte[] initialData) {
		// Normalizes the name, e.g. "sha-256" becomes "SHA256" then "SHA-256", "sha" becomes
		// "SHA-1", and "md5" stays "MD5".
		String standardName = name.toUpperCase().replace("-", "");
		if (standardName.equals("SHA"))
			standardName = "SHA-1";
		else if (standardName.startsWith("SHA"))
			standardName = "SHA-" + standardName.substring(3);
		try {
			digest = MessageDigest.getInstance(standardName);
		} catch (NoSuchAlgorithmException e) {
			// An unknown algorithm becomes an unchecked ProviderException, so the constructor
			// declares no checked exception.
			throw new ProviderException("Hash algorithm " + name + " is not supported.", e);
		}
		// The digest length in bytes times 8, e.g. 32 bytes for SHA-256 gives 256.
		hashBits = digest.getDigestLength() * 8;
		// Cloning keeps later changes to the caller's array out of the prefix.
		this.initialData = initialData == null ? null : initialData.clone();
		// Feeds the initial data before the first block arrives.
		reset();
	}

	@Override
	protected void updateBlock(byte[] data, int offset, int count) {
		digest.update(data, offset, count);
	}

	@Override
	protected byte[] finishDigest() {
		return digest.digest();
	}

	@Override
	public void reset() {
		digest.reset();
		if (initialData != null)
			digest.update(initialData);
	}
}
