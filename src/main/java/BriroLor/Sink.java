package BriroLor;

/**
 * Takes a range of bytes.
 */
interface Sink {
	/**
	 * Takes count bytes of buffer, starting at offset.
	 */
	void write(byte[] buffer, int offset, int count);
}
