package BriroLor;

/**
 * Collects bits and hands them out as bytes.
 */
public class BitOutputBuffer {

	protected byte[] buffer;
	int start;
	int end;

	/**
	 * Pending bits; as soon as 16 bits are stored
	 * they are copied into the buffer.
	 */
	int store;
	int storedBitsCount;
	int limit;

	/**
	 * Initializes everything.
	 *
	 */
	public BitOutputBuffer() {
		// The limit leaves 20 bytes of headroom, so putBits can write two bytes without checking
		// the bounds each time.
		buffer = new byte[33068];
		limit = buffer.length - 20;
	}

	/**
	 * Resets everything to the initial state.
	 *
	 */
	public void reset() {
		end = start = 0;
		store = 0;
		storedBitsCount = 0;
	}

	/**
	 * Doubles the size of the buffer.
	 *
	 */
	public void grow() {
		byte[] buf = new byte[buffer.length * 2];
		System.arraycopy(buffer, 0, buf, 0, buffer.length);
		buffer = buf;
		limit =  buffer.length - 20;
	}

	/**
	 * Adds zeros for the Byte-Alignment.
	 *
	 */
	public void flushBits() {
		// Growing here keeps room for up to two bytes of padded bits.
		if (end == buffer.length) {
			grow();
		}
		
		if (this.storedBitsCount > 0) {
			buffer[end++] = (byte) store;
		}
		
		if (this.storedBitsCount > 8) {
			buffer[end++] = (byte) (store >> 8);
		}

		store = 0;
		storedBitsCount = 0;
	}

	/**
	 * Appends the lowest <code>i</code> bits of <code>s</code>.
	 * @param s the bits
	 * @param i the number of bits
	 */
	public void putBits(int s, int i) {
		// Bits are packed from least significant upward, so s must not have bits set above its
		// lowest i bits.
		store |= (s << storedBitsCount);
		
		storedBitsCount += i;
	
		// If there are 16 Bits or more
		// store them as two Bytes
		if (storedBitsCount >= 16) {
	
			if ( end > limit ) {
				grow();
			}
			
			buffer[end++] = (byte) store;
			buffer[end++] = (byte) (store >> 8);

			// An unsigned shift keeps any leftover high bits for the next pair of bytes.
			store >>>= 16;
			storedBitsCount -= 16;
		}
	}

	/**
	 * Returns true if no bytes are pending.
	 *
	 */
	public boolean isEmpty() {
		// Only end is checked, so whole bytes still held in store are not counted as pending.
		return end == 0;
		
	}

	/**
	 * Copies pending bytes into the given array.
	 * @return the number of bytes copied.
	 */
	public int readInto(byte[] b, int off, int len) {
		// Move a full byte of stored bits into the buffer
		
		if (storedBitsCount >= 8) {
			// Moving one whole byte from store lets output drain before 16 bits have built up.
			buffer[end++] = (byte) store;
			store >>>= 8;
			storedBitsCount -= 8;
		}

		if (len > end - start) {
			len = end - start;
		}

		System.arraycopy(buffer, start, b, off, len);

		start += len;

		if (start == end) {
			// Once everything has been read, both indices rewind to zero so the buffer space is
			// used again.
			start = end = 0;
		}
		return len;
	}

}
