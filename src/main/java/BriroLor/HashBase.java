package BriroLor;

/**
 * A keyed hash: the key is set before any data, update takes the data and finish gives the value.
 */
public abstract class HashBase extends HashAlgorithm {
	/**
	 * Empty until setKey is called. setKey stores a copy, so later changes to the caller's array
	 * do not reach the hash.
	 */
	protected byte[] keyBytes = new byte[0];

	public void setKey(byte[] key) throws DigestException {
		keyBytes = key.clone();
	}

	protected abstract void update(byte[] data, int offset, int count) throws DigestException;

	protected abstract byte[] finish() throws DigestException;

	@Override
	protected void updateBlock(byte[] data, int offset, int count) throws DigestException {
		update(data, offset, count);
	}

	@Override
	protected byte[] finishDigest() throws DigestException {
		return finish();
	}
}
