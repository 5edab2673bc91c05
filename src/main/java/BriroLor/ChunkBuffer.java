package BriroLor;

import java.util.Vector;

/**
 * Queue of byte chunks, read back one byte at a time in the order they were added.
 */
class ChunkBuffer {
	private Vector chunks = new Vector();
	private int position;

	void add(byte[] data, int offset, int count) {
		// The data is copied, so the caller may reuse its array.
		byte[] chunk = new byte[count];
		System.arraycopy(data, offset, chunk, 0, count);
		chunks.addElement(chunk);
	}

	/** The next byte, or -1 when the queue is empty. */
	int read() {
		while (!chunks.isEmpty()) {
			byte[] chunk = (byte[]) chunks.firstElement();
			if (position < chunk.length)
				return chunk[position++] & 0xff;
			// Exhausted chunks are dropped as reading passes them, and empty chunks are skipped.
			chunks.removeElementAt(0);
			position = 0;
		}
		return -1;
	}

	void clear() {
		chunks.removeAllElements();
		position = 0;
	}
}
