package BriroLor;

class HashHelper {
	/** The value the hash computed last. */
	static byte[] getHash(HashAlgorithm hash) {
		// The array the hash itself keeps; null before any final block.
		return hash.getHash();
	}
}
