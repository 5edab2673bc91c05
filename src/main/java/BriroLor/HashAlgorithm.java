package BriroLor;

import java.security.ProviderException;

/**
 * A hash fed block by block: transformBlock adds data, transformFinalBlock adds the last data and
 * computes the value, which stays readable after the hash is reset for the next message.
 */
public abstract class HashAlgorithm {
	protected int hashBits;
	protected byte[] hashValue;

	/** A hash by name: MD5, SHA1, SHA256, ... */
	public static HashAlgorithm create(String name) {
		// Each call makes a new instance, so two hashes never share state.
		return new NamedDigest(name, null);
	}

	public static HashAlgorithm getInstance(String name) {
		return create(name);
	}

	protected abstract void updateBlock(byte[] data, int offset, int count) throws Exception;

	protected abstract byte[] finishDigest() throws Exception;

	/** Hashes that keep state of their own start over here. */
	public void reset() throws DigestException {
	}

	/** Adds the bytes to the hash and copies them to output, unless output is the input itself. */
	public int transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) {
		// Checked failures of a subclass become ProviderException; runtime exceptions pass through
		// unchanged.
		try {
			updateBlock(input, offset, count);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ProviderException(e);
		}
		// No copy is made when output is null or is the same region as input.
		if (output != null && (output != input || outputOffset != offset))
			System.arraycopy(input, offset, output, outputOffset, count);
		return count;
	}

	public int digestTo(byte[] input, int offset, int count, byte[] output, int outputOffset) {
		return transformBlock(input, offset, count, output, outputOffset);
	}

	/** Adds the last bytes, computes the hash value and returns a copy of the last bytes. */
	public byte[] transformFinalBlock(byte[] input, int offset, int count) {
		try {
			updateBlock(input, offset, count);
			hashValue = finishDigest();
			// Reset after finishing, so the object can hash the next message while hashValue keeps
			// this one.
			reset();
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new ProviderException(e);
		}
		// This returns a copy of the last input, not the hash; the hash is read with getHash.
		byte[] rest = new byte[count];
		System.arraycopy(input, offset, rest, 0, count);
		return rest;
	}

	public byte[] digestCopy(byte[] input, int offset, int count) {
		return transformFinalBlock(input, offset, count);
	}

	/** The hash of the data alone. */
	public byte[] digest(byte[] data) {
		transformFinalBlock(data, 0, data.length);
		// Cloned, so a caller cannot change the stored hashValue.
		return hashValue.clone();
	}

	public byte[] getHash() {
		// The stored array itself, or null before any final block.
		return hashValue;
	}

	public int getByteCount() {
		// hashBits is set by subclasses; 256 bits give 32 bytes.
		return hashBits / 8;
	}
}
