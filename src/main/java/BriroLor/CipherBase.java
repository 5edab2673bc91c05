/*
 * Routes block data to the decrypt routine of the chosen mode, after checking that key and IV are
 * ready. Subclasses supply the routines and the final step.
 */
package BriroLor;

/**
 * Decrypting side of a block cipher in mode CBC (1), ECB (2), OFB (3) or CFB (4), with padding
 * None (1), PKCS7 (2), Zeros (3) or ANSI X.923 (4). processBlock takes whole blocks; process
 * decrypts the last data and strips the padding.
 */
abstract class CipherBase implements BlockCipher {
	protected int blockSize;
	protected byte[] block;
	protected byte[] feedback;
	protected int mode;
	protected int padding;
	protected boolean keyReady;
	protected boolean ivReady;

	protected CipherBase(byte[] iv, int outputBlockSize, int inputBlockSize, int mode, int padding) {
		blockSize = inputBlockSize;
		block = new byte[blockSize];
		feedback = new byte[blockSize];
		// A shorter IV leaves the tail of feedback zero and a longer one is cut: an 8-byte IV with
		// 16-byte blocks fills only the first 8 bytes. With no IV, feedback stays all zero.
		if (iv != null)
			System.arraycopy(iv, 0, feedback, 0, Math.min(iv.length, blockSize));
		this.mode = mode;
		this.padding = padding;
	}

	protected abstract void ecbProcess(byte[] input, int i, int len, byte[] output, int j) throws Exception;

	protected abstract void cbcDecrypt(byte[] input, int i, int len, byte[] output, int j) throws Exception;

	protected abstract void ofbProcess(byte[] input, int i, int len, byte[] output, int j) throws Exception;

	protected abstract void cfbDecrypt(byte[] input, int i, int len, byte[] output, int j) throws Exception;

	public abstract byte[] doFinal(byte[] input, int i, int len) throws Exception;

	protected void transform(byte[] input, int i, int len, byte[] output, int j) throws Exception {
		// Both flags start false, so a subclass must set them before any data goes through.
		if (!keyReady || !ivReady)
			throw new Exception("The key and IV must be set before data is transformed.");
		switch (mode) {
			case 2:
				ecbProcess(input, i, len, output, j);
				break;
			case 3:
				ofbProcess(input, i, len, output, j);
				break;
			case 4:
				cfbDecrypt(input, i, len, output, j);
				break;
			// Mode 1 and any value outside 2 to 4 fall through to CBC.
			default:
				cbcDecrypt(input, i, len, output, j);
		}
	}

	public int processBlock(byte[] in, int off, int len, byte[] out, int out_off) throws Exception {
		transform(in, off, len, out, out_off);
		// Reports the input length as the count of bytes written.
		return len;
	}

	public byte[] process(byte[] in, int off, int len) throws Exception {
		return doFinal(in, off, len);
	}
}
