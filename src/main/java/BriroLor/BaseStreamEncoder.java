package BriroLor;

/**
 * Encoder fed through put and ended by close. write3 runs one step: state 0 before the first
 * input, 3 while encoding, 1 when closing, 2 when done. Input is queued in chunks and pulled with
 * readNext by the outermost call only: a put made while output is being written (hasPending)
 * just queues its bytes.
 */
abstract class BaseStreamEncoder {
	protected int state;
	protected ChunkBuffer chunks;
	protected long bytesWritten;
	private Sink next;
	private int depth;

	public abstract int write3(byte[] buffer, int offset, int count) throws CryptoException2;

	public int put(byte[] buffer, int offset, int count) throws CryptoException2 {
		// Queued before the step so that write3, in this call or an outer one, can pull it with
		// readNext.
		chunks.add(buffer, offset, count);
		return step(buffer, offset, count);
	}

	public void close() throws CryptoException2 {
		// Closing is a final step with no input, in state 1.
		state = 1;
		step(null, 0, 0);
	}

	private int step(byte[] buffer, int offset, int count) throws CryptoException2 {
		// depth exceeds 1 when put is called again while write3 is writing output. hasPending
		// tells write3 it is that inner call.
		depth++;
		try {
			return write3(buffer, offset, count);
		} finally {
			depth--;
		}
	}

	protected boolean hasPending() {
		return depth > 1;
	}

	protected int readNext() {
		return chunks.read();
	}

	public void reset() {
		state = 0;
		bytesWritten = 0;
		// Reset keeps the chained sink.
		chunks.clear();
	}

	public void chain(Sink sink) {
		next = sink;
	}
}
