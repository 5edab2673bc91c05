/*
 * Derives a requested number of key bytes from the password and salt fields. Each of the three
 * derive methods fills a 64-byte block with its own constant byte and hands it to deriveBlocks.
 * For every output block, deriveBlocks runs the hash over that block and the expanded salt and
 * password, then rehashes the digest for the iteration count. It next adds the digest plus one
 * into every 64-byte chunk of the expanded input. The digests are concatenated and cut to the
 * requested length.
 */
package BriroLor;

/**
 * Derives key bytes from a password and salt by iterated hashing.
 */
public class PbkdfDeriver {

	private static final int BLOCK_LENGTH = 64;

	private String algorithm = "MD5";

	private String password = "";

	private byte salt[] = new byte[] {};

	public String getAlgorithm() {
		return algorithm;
	}

	public void setAlgorithm(String algorithm) {
		this.algorithm = algorithm;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public byte[] getSalt() {
		return salt;
	}

	public void setSalt(byte salt[]) {
		this.salt = salt;
	}

	public byte[] deriveOne(int iterations, int blockCount) throws Exception {
		byte[] block = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; ++i)
			block[i] = 0x01;
		return deriveBlocks(iterations, block, blockCount);
	}

	public byte[] deriveTwo(int iterations, int blockCount) throws Exception {
		byte[] block = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; ++i)
			block[i] = 0x02;
		return deriveBlocks(iterations, block, blockCount);
	}

	public byte[] deriveThree(int iterations, int blockCount) throws Exception {
		byte[] block = new byte[BLOCK_LENGTH];
		for (int i = 0; i < BLOCK_LENGTH; ++i)
			block[i] = 0x03;
		return deriveBlocks(iterations, block, blockCount);
	}

	private byte[] deriveBlocks(int iterations, byte[] block, int blockCount) throws Exception {
		HashAlgorithm hashAlgorithm = HashAlgorithm.getInstance(algorithm);
		int hashSize = hashAlgorithm.getByteCount();
		// blockCount is a byte count, and this rounds it up to whole digests: 24 bytes with a
		// 16-byte hash gives 2 rounds, or 32 bytes, which are later cut back to 24.
		int calculatedBlockCount = (int) Math.ceil((double) blockCount / (double) hashSize);
		byte[] result = ByteUtil.EMPTY_BYTES;
		byte[] saltBytes = null;
		if (salt == null || salt.length == 0) {
			saltBytes = ByteUtil.EMPTY_BYTES;
		}
		else {
			// The salt is repeated to fill the next multiple of 64 bytes, so an 8-byte salt
			// becomes 64 bytes holding eight copies.
			saltBytes = new byte[BLOCK_LENGTH * (int) Math.ceil((double) salt.length / (double) BLOCK_LENGTH)];
			for (int i = 0; i < saltBytes.length; ++i)
				saltBytes[i] = salt[i % salt.length];
		}
		byte[] passwordBytes = passwordBytes();
		byte[] expandedPasswordBytes;
		if (passwordBytes == null || passwordBytes.length == 0) {
			expandedPasswordBytes = ByteUtil.EMPTY_BYTES;
		}
		else {
			expandedPasswordBytes = new byte[BLOCK_LENGTH * (int) Math.ceil((double) passwordBytes.length / (double) BLOCK_LENGTH)];
			for (int i = 0; i < expandedPasswordBytes.length; ++i)
				expandedPasswordBytes[i] = passwordBytes[i % passwordBytes.length];
		}
		ByteAccumulator byteAccumulator = new ByteAccumulator();
		byteAccumulator.append(saltBytes);
		byteAccumulator.append(expandedPasswordBytes);
		byte[] expandedBytes = byteAccumulator.toByteArray();
		for (int i = 0; i < calculatedBlockCount; ++i) {
			hashAlgorithm.reset();
			hashAlgorithm.digestTo(block, 0, block.length, block, 0);
			hashAlgorithm.digestCopy(expandedBytes, 0, expandedBytes.length);
			byte[] digest = HmacRound.finish(hashAlgorithm);
			// The count starts at 1 because the first hash has already been taken, so an
			// iterations value of 1, 0 or less leaves one hash.
			for (int j = 1; j < iterations; ++j) {
				hashAlgorithm.reset();
				digest = hashAlgorithm.digest(digest);
			}
			byte[] digestBytes = new byte[BLOCK_LENGTH];
			for (int j = 0; j < digestBytes.length; ++j)
				digestBytes[j] = digest[j % digest.length];
			// add the repeated digest plus one to every 64-byte block of the input
			for (int j = 0; j < expandedBytes.length / BLOCK_LENGTH; ++j) {
				int carry = 1;
				for (int k = BLOCK_LENGTH - 1; k >= 0; --k) {
					// This is big-endian addition working from the last byte backward. The carry
					// starts at 1 so the digest plus one is added, and a carry out of byte 0 is
					// dropped.
					int res = (expandedBytes[j * BLOCK_LENGTH + k] & 0xFF) + (digestBytes[k] & 0xFF) + carry;
					expandedBytes[j * BLOCK_LENGTH + k] = (byte) res;
					carry = res >> 8;
				}
			}
			byte[] oldResult = ByteUtils.copy(result);
			result = new byte[oldResult.length + digest.length];
			System.arraycopy(oldResult, 0, result, 0, oldResult.length);
			System.arraycopy(digest, 0, result, oldResult.length, digest.length);
		}
		byteAccumulator = new ByteAccumulator();
		byteAccumulator.append(result);
		return byteAccumulator.copyRange(0, blockCount);
	}

	private byte[] passwordBytes() throws Exception {
		if (password.length() == 0) {
			return ByteUtil.EMPTY_BYTES;
		}
		else {
			// The buffer holds two bytes per char plus two zero bytes at the end, so "abc" yields
			// 8 bytes, the last two zero.
			byte[] bytes = new byte[2 * (password.length() + 1)];
			byte[] passwordBytes = password.getBytes("UTF-16BE");
			System.arraycopy(passwordBytes, 0, bytes, 0, passwordBytes.length);
			return bytes;
		}
	}
}
