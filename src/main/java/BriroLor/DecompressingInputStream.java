package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Input stream that inflates the data read from another input stream.
 * 
 */
public class DecompressingInputStream extends InputStream {

	/**
	 * This variable is set to <code>true</code> if the <code>close</code> method
	 * was called explicitly.
	 */
	protected boolean closed;

	protected InflateEngine buffer;

	protected byte[] inputBuffer;

	protected int inputLength;

	protected long totalRead = 0;

	protected CrcCalculator crc = null;

	int expectedCrc = 0;

	private byte[] singleByte = new byte[1];

	protected boolean closeInput = false;

	/**
	 * Closes the input if the <code>close</code> method is called.
	 * 
	 * @param value
	 *          <code>true</code> if the input stream should be closed when the
	 *          <code>close</code> method is called.
	 */
	public void setCloseInput(boolean value) {
		closeInput = value;
	}

	protected InputStream source;

	private boolean eofAllowed = false;

	/**
	 * Prepare a inflater input with the given input stream as input source.
	 * 
	 * @param inputStream
	 *          the input stream to read the compressed data from.
	 */
	public DecompressingInputStream(InputStream inputStream) {
		source = inputStream;
		buffer = new InflateEngine();
		inputLength = 0;
		inputBuffer = new byte[4096];
		closed = false;
	}

	public DecompressingInputStream(InputStream inputStream, InflateEngine inflater,
			int size) {
		source = inputStream;
		buffer = inflater;
		inputLength = 0;
		inputBuffer = new byte[size];
		expectedCrc = 0;
		closed = false;
	}

	/**
	 * Starts a new deflate stream: a fresh inflater, with no input taken yet.
	 */
	public void initialize() {
		buffer = new InflateEngine();
		inputLength = 0;
	}

	/**
	 * Returns 0 after EOF has been reached, otherwise always return 1.
	 * 
	 * Programs should not count on this method to return the actual number of
	 * bytes that could be read without blocking.
	 * 
	 * @return 1 before EOF and 0 after EOF.
	 * @exception IOException
	 *              if an i/o error occurs.
	 */
	public int available() throws IOException {
		if (closed)
			throw new IOException("Input stream was already closed.");

		// This returns 1 until the end of the compressed data, not a real byte count.
		return buffer.isFinished() ? 0 : 1;
	}

	public void close() throws IOException {

		if (closed) {
			return;
		}

		// An expected CRC of 0 turns the check off, so data whose real CRC is 0 is never verified.
		if ((expectedCrc != 0)
				&& (crc != null)
				&& (expectedCrc != crc.getValue())) {
			throw new CryptoException(
					127,
					"The CRC checksum is incorrect.");
		}

		if (buffer.isFinished()) {
			onEnd();
		}

		// close input
		if (closeInput) {
			source.close();
		}

		// set flag
		closed = true;
	}

	protected int fill() throws IOException {
		inputLength = source.read(inputBuffer, 0, inputBuffer.length);
		// At end of input, read returns -1, which is added to totalRead and lowers the count by
		// one.
		totalRead += inputLength;
		if (inputLength < 0) {
			buffer.setEndOfInput();
		} else if (inputLength > -1) {
			buffer.setInput(inputBuffer, 0, inputLength);
		}
		return inputLength;
	}

	public int read() throws IOException {
		if (read(singleByte, 0, 1) > 0) {
			return singleByte[0] & 0xff;
		} else {
			return -1;
		}
	}

	public int read(byte[] b, int off, int len) throws IOException {
		if (closed) {
			throw new IOException("Input stream was already closed.");
		}

		if ((off < 0) || (off + len > b.length)) {
			throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
		}

		for (;;) {
			// try to read first
			int read = buffer.inflate(b, off, len);

			// update crc
			if (crc != null) {
				// This runs even when read is 0, updating with an empty range.
				crc.update(b, off, read);
			}

			if (read > 0) {
				return read;
			}

			// end of the compressed data
			else if (buffer.isFinished()) {
				return -1;
			}

			// needs input
			else if (buffer.needsInput()) {

				try {

					// read more input
					if (fill() == 0 && eofAllowed) {
						return 0;
					}
				} catch (CryptoException e) {

					// This check cannot succeed, since the loop only reaches here when read is not
					// positive.
					if (read > 0) {

						// return we did read something
						return read;
					} else {

						// no bytes read and no data available
						throw e;
					}
				}
			}

			// internal error
			else {
				throw new CryptoException(199, "Internal error.");
			}
		}
	}

	public long skip(long n) throws IOException {
		int read;
		long initialSkip = n;
		byte[] b = new byte[1000];

		// It skips in chunks of at most 1000 bytes and returns fewer than n if the data ends
		// first.
		while ((read = read(b, 0, (int) ((n > 1000) ? 1000 : n))) > 0) {
			n -= read;
			if (n == 0) {
				return initialSkip;
			}
		}

		return (initialSkip - n);
	}

	public void setEofAllowed(boolean eofAllowed) {
		this.eofAllowed = eofAllowed;
	}

	protected void onEnd() throws IOException {
	}

	/**
	 * Builds a footer of crcLength bytes from bytes left over after inflation, then reads the rest
	 * directly from the source. A short source raises code 127.
	 */
	protected byte[] readFooter(int crcLength) throws CryptoException {
		byte[] bytes = new byte[crcLength];

		// source had some trailing bytes
		byte[] remaining = buffer.takeRemaining(crcLength);
		System.arraycopy(remaining, 0, bytes, 0, remaining.length);

		// more bytes to read
		if (remaining.length < crcLength) {
			try {
				for (int i = remaining.length; i < crcLength; i++) {
					int b = source.read();
					totalRead += 1;
					if (b == -1) {
						throw new CryptoException(
								127,
								"The footer is truncated or absent.");
					}
					bytes[i] = (byte) b;
				}
			} catch (IOException ex) {
				throw new CryptoException(
						127,
						"The footer is truncated or absent.");
			}
		}

		return bytes;
	}
}
