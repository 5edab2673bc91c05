package BriroLor;

/**
 * Gathers bytes into blocks, runs each full block through the cipher (none passes them as they
 * are) and writes the output to the sink in runs of up to bufferSize bytes. finish passes the
 * last, partial block through the cipher's final step.
 */
class BlockEncoder {
	private BlockCipher cipher;
	private Sink output;
	private byte[] block;
	private int blockLength;
	private byte[] buffer;
	private int bufferLength;

	BlockEncoder(BlockCipher cipher, int blockSize, Sink output, int bufferSize) {
		this.cipher = cipher;
		this.output = output;
		block = new byte[blockSize];
		// The buffer is never shorter than one block.
		buffer = new byte[Math.max(bufferSize, blockSize)];
	}

	void encode(int value) throws Exception {
		block[blockLength++] = (byte) value;
		if (blockLength == block.length) {
			// Full blocks are encrypted in place, with output over input in the same array.
			if (cipher != null)
				cipher.processBlock(block, 0, blockLength, block, 0);
			emit(block, blockLength);
			blockLength = 0;
		}
	}

	void finish() throws Exception {
		// The final step decides the output length, so last.length is emitted, not blockLength; an
		// empty last block still goes through it.
		byte[] last = cipher != null ? cipher.process(block, 0, blockLength) : block;
		emit(last, cipher != null ? last.length : blockLength);
		blockLength = 0;
		if (bufferLength > 0)
			output.write(buffer, 0, bufferLength);
		bufferLength = 0;
	}

	private void emit(byte[] data, int count) {
		for (int i = 0; i < count; i++) {
			// Flushes only when full and another byte is due, so every run sent before finish is
			// exactly buffer.length bytes.
			if (bufferLength == buffer.length) {
				output.write(buffer, 0, bufferLength);
				bufferLength = 0;
			}
			buffer[bufferLength++] = data[i];
		}
	}
}
