/*
 * Holds the state that block-cipher transforms share (block size, work and feedback buffers, mode
 * and padding codes) and sends whole blocks to a subclass's block routines according to the mode
 * code. Subclasses supply the four block routines and pad. processBlock passes blocks through
 * transformBlocks, which refuses to run until keyReady and ivReady are both true. process hands
 * the final data straight to pad.
 */
package BriroLor;

/**
 * Encrypting side of a block cipher in mode CBC (1), ECB (2), OFB (3) or CFB (4), with padding
 * None (1), PKCS7 (2), Zeros (3) or ANSI X.923 (4). processBlock takes whole blocks; process
 * pads and encrypts the last data.
 */
abstract class CipherModeBase implements BlockCipher {
	protected int blockSize;
	protected byte[] workBlock;
	protected byte[] feedback;
	protected int mode;
	protected int padding;
	protected boolean keyReady;
	protected boolean ivReady;

	/**
	 * The IV is copied into feedback and cut to the block size. A shorter IV leaves the rest of
	 * feedback zero, and a null IV leaves it untouched. Only inputBlockSize sizes the buffers.
	 */
	protected CipherModeBase(byte[] iv, int outputBlockSize, int inputBlockSize, int mode, int padding) {
		blockSize = inputBlockSize;
		workBlock = new byte[blockSize];
		feedback = new byte[blockSize];
		if (iv != null)
			System.arraycopy(iv, 0, feedback, 0, Math.min(iv.length, blockSize));
		this.mode = mode;
		this.padding = padding;
	}

	protected abstract void encryptBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception;

	protected abstract void decryptBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception;

	protected abstract void encryptCfbBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception;

	protected abstract void decryptCfbBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception;

	public abstract byte[] pad(byte[] bytes, int offset, int count) throws Exception;

	protected void transformBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception {
		if (!keyReady || !ivReady)
			throw new Exception("The key and IV must be set before data is transformed.");
		// Mode 2 goes to encryptBlocks, 3 to encryptCfbBlocks and 4 to decryptCfbBlocks; mode 1
		// and any other code fall through to decryptBlocks.
		switch (mode) {
			case 2:
				encryptBlocks(input, inputOffset, count, output, outputOffset);
				break;
			case 3:
				encryptCfbBlocks(input, inputOffset, count, output, outputOffset);
				break;
			case 4:
				decryptCfbBlocks(input, inputOffset, count, output, outputOffset);
				break;
			default:
				decryptBlocks(input, inputOffset, count, output, outputOffset);
		}
	}

	/**
	 * Returns len unchanged as the count produced, whatever the chosen block routine wrote.
	 */
	public int processBlock(byte[] in, int off, int len, byte[] out, int out_off) throws Exception {
		transformBlocks(in, off, len, out, out_off);
		return len;
	}

	/**
	 * All handling of the last data, padding included, is left to the subclass's pad.
	 */
	public byte[] process(byte[] in, int off, int len) throws Exception {
		return pad(in, off, len);
	}
}
