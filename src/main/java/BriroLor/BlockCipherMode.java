/*
 * Runs a block transform over byte ranges in several chaining styles, all built on processBlock,
 * which subclasses supply and which transforms the shared workBlock in place. The chaining methods
 * copy feedback into workBlock first and copy workBlock back to feedback at the end, so
 * consecutive calls continue one stream. pad brings input to a whole number of blocks where the
 * mode and padding settings call for it, then hands the data to transformBlocks.
 */
package BriroLor;

abstract class BlockCipherMode extends CipherModeBase {

	protected BlockCipherMode(byte[] iv, int outputBlockSize, int inputBlockSize, int padding, int modeBlockSize) {
		super(iv, outputBlockSize, inputBlockSize, padding, modeBlockSize );
	}

	@Override
	protected void encryptBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception {
		while (count > 0) {
			System.arraycopy(input, inputOffset, workBlock, 0, blockSize);
			inputOffset += blockSize;
			processBlock();
			System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			count -= blockSize;
		}
	}

	@Override
	protected void decryptBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception {
		// Each input block is XORed into the previous result before processBlock, so output block
		// n depends on every earlier block and on the saved feedback.
		System.arraycopy(feedback, 0, workBlock, 0, blockSize);
		while (count > 0) {
			for (int j=0; j<blockSize; j++)
				workBlock[j] ^= input[inputOffset++];
			processBlock();
			System.arraycopy(workBlock, 0, output, outputOffset, blockSize);
			outputOffset += blockSize;
			count -= blockSize;
		}
		System.arraycopy(workBlock, 0, feedback, 0, blockSize);
	}

	@Override
	protected void encryptCfbBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception {
		// workBlock is processed again on every pass and the input is only XORed against it, so
		// the sequence of processed blocks does not depend on the input.
		System.arraycopy(feedback, 0, workBlock, 0, blockSize);
		while (count > 0) {
			processBlock();
			// The final pass may cover fewer than blockSize bytes, and only that many processed
			// bytes are used: count 20 with blockSize 16 uses 16 bytes, then 4.
			int processCount = Math.min(count, blockSize);
			int i = 0;
			while (i < processCount) {
				output[outputOffset++] = (byte)(workBlock[i++] ^ input[inputOffset++]);
				count--;
			}
		}
		System.arraycopy(workBlock, 0, feedback, 0, blockSize);
	}

	@Override
	protected void decryptCfbBlocks(byte[] input, int inputOffset, int count, byte[] output, int outputOffset) throws Exception {
		System.arraycopy(feedback, 0, workBlock, 0, blockSize);
		while (count > 0) {
			processBlock();
			int processCount = Math.min(count, blockSize);
			int i = 0;
			while (i < processCount) {
				// The XOR result is written back into workBlock, so the next processBlock call
				// works on the bytes just produced.
				workBlock[i] = (byte)(workBlock[i] ^ input[inputOffset++]);
				output[outputOffset++] = workBlock[i++];
				count--;
			}
		}
		System.arraycopy(workBlock, 0, feedback, 0, blockSize);
	}

	protected abstract void processBlock() throws Exception;

	@Override
	public byte[] pad(byte[] bytes, int offset, int count) throws Exception {
		if (offset + count > bytes.length)
			throw new Exception("Offset and length combination goes beyond bounds of array.");

			int remainder = count % blockSize;
			// Modes 3 and 4 skip padding entirely, and count passes through unchanged.
			if (mode != 4 && mode != 3) {

				if (remainder > 0 && padding == 1)
					throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");

				if (padding != 1) {
					// Padding adds between 1 and blockSize bytes: with blockSize 16, count 20
					// gives remainder 4 and toPad 12, and count 32 gives remainder 0 and a whole
					// extra block of 16.
					int toPad = blockSize - remainder;
					if (toPad > 0) {
						byte padByte = (byte)0;
						byte[] dst = new byte[count + toPad];
						System.arraycopy(bytes, offset, dst, 0, count);
						// The data now starts at the front of the new copy, so the old offset no
						// longer applies.
						offset = 0;
						
						switch (padding) {
							case 2:
								// Padding 2 fills with the pad length itself, for example twelve
								// bytes each equal to 12; padding 3 and 4 fill with zeros.
								padByte = (byte)toPad;
								break;
							case 3:
							case 4:
								padByte = (byte)0;
								break;
						}
						
						for (int i = count; i < count + toPad; i++)
							dst[i] = padByte;
						
						bytes = dst;
						count += toPad;
					}
				}
			}

			byte[] data = new byte[count];
			transformBlocks(bytes, offset, count, data, 0);
			return data;
	}
}
