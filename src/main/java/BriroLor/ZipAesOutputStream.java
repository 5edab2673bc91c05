/*
 * Encrypts data with an AES counter stream and authenticates the ciphertext with HMAC-SHA1 before
 * passing it to another ZipOutput. The constructor derives the keys and writes the salt and
 * verifier bytes. writeEncrypted then encrypts in 16-byte blocks, holding any tail in buffer.
 * finish or finishStream writes that tail and appends a 10-byte authentication code, and writes
 * fail after that.
 */
package BriroLor;

import java.io.IOException;

/**
 * AES Encrypting stream.
 * 
 */
class ZipAesOutputStream implements ZipOutput {

	public static final int BLOCK_SIZE = 16;

	ZipOutput out = null;

	byte[] encryptionKey = null;
	byte[] authKey = null;
	byte[] salt = null;
	byte[] passwordVerifier = null;

	AesCounterStream cipher = null;

	HmacSha1 macEngine = null;

	/**
	 * Bytes handed to out, counting the salt, verifier, ciphertext and trailer code.
	 */
	int written = 0;

	boolean finished = false;

	byte[] buffer = new byte[BLOCK_SIZE];
	/**
	 * Bytes in buffer still waiting for a full block; between calls it is always below BLOCK_SIZE.
	 */
	int bufferLength = 0;

	private void initialize(int strength, byte[] password, KeyDerivation2 avp)
			throws Exception {
		avp.deriveKeysFromSalt(password, new EncryptionStrength(strength));

		salt = avp.getSalt();
		encryptionKey = avp.getEncKey();
		authKey = avp.getMacKey();
		passwordVerifier = avp.getIv();

		try {
			cipher = new AesCounterStream(encryptionKey);
			macEngine = new HmacSha1(authKey);
			macEngine.init();
		} catch (Exception e) {
			throw new IOException(CryptoException2.messageOf(e));
		}
	}

	public ZipAesOutputStream(ZipOutput out, int strength, byte[] password, KeyDerivation2 avp)
			throws IOException {
		this.out = out;

		try {
			initialize(strength, password, avp);
		} catch (Exception e) {
			throw new IOException(CryptoException2.messageOf(e));
		}

		out.writeEncrypted(salt, 0, salt.length);
		out.writeEncrypted(passwordVerifier, 0, passwordVerifier.length);

		// written starts with the header bytes, so getWritten covers everything sent to out.
		written = salt.length + passwordVerifier.length;
	}

	public int getWritten() {
		return written;
	}

	/** @see ZipOutput */
	public void setDeferred(boolean deferred) {
	}

	public void writeEncrypted(byte[] b, int offset, int length)
			throws IOException {
		if (finished) {
			throw new IOException("Zip AES output was already finished.");
		}

		try {

			// A partly filled buffer is topped up first so blocks stay aligned. For example, with
			// 10 bytes held and 30 new ones, 6 complete a block, 16 go out as one chunk and 8 stay
			// buffered.
			if (bufferLength > 0) {
				int step = BLOCK_SIZE - bufferLength;
				if (length < step)
					step = length;

				System.arraycopy(b, offset, buffer, bufferLength, step);
				bufferLength += step;

				if (bufferLength == BLOCK_SIZE) {
					cipher.xorBlocks(buffer, 0, buffer.length);

					byte[] mac = new byte[buffer.length];
					macEngine.update(buffer, 0, buffer.length, mac, 0);

					out.writeEncrypted(buffer, 0, BLOCK_SIZE);
					written += BLOCK_SIZE;
					bufferLength = 0;
				}

				offset += step;
				length -= step;
			}

			if (length > 0) {
				// Only whole blocks are encrypted here; the remaining length % BLOCK_SIZE bytes
				// are copied to the start of buffer.
				int workLength = length - (length % BLOCK_SIZE);

				if (workLength > 0) {
					byte[] io = ByteUtils.copyOfRange(b, offset, workLength);
					cipher.xorBlocks(io, 0, io.length);
					macEngine.update(io, 0, io.length, io, 0);
					out.writeEncrypted(io, 0, io.length);
					written += io.length;
				}

				System.arraycopy(b, offset + workLength, buffer, 0, length
						% BLOCK_SIZE);

				bufferLength = length % BLOCK_SIZE;
			}
		} catch (Exception e) {
			throw new IOException(CryptoException2.messageOf(e));
		}
	}

	public void writeByte(int b) throws IOException {
		byte[] array = new byte[1];
		array[0] = (byte) b;
		writeEncrypted(array, 0, 1);
	}

	/**
	 * Unlike finish, a second call is allowed and just returns the wrapped output.
	 */
	public ZipOutput finishStream() throws IOException {
		if (!finished)
			writeTrailer();
		return out;
	}

	/**
	 * Writes the remaining buffered bytes and the authentication code.
	 */
	private void writeTrailer() throws IOException {

		try {
			if (bufferLength > 0) {
				// The whole buffer is run through the cipher, but only bufferLength bytes are
				// authenticated and written.
				cipher.xorBlocks(buffer, 0, buffer.length);
				macEngine.update(buffer, 0, bufferLength, buffer, 0);

				out.writeEncrypted(buffer, 0, bufferLength);
				written += bufferLength;
			}

			macEngine.finish(ByteUtil.EMPTY_BYTES, 0, 0);

			byte[] mac = HmacRound.getMac(macEngine);

			// Only the first 10 bytes of the MAC are written as the authentication code.
			out.writeEncrypted(mac, 0, 10);
			written += 10;

			finished = true;

		} catch (Exception e) {
			throw new IOException(CryptoException2.messageOf(e));
		}
	}

	/**
	 * Writes the trailer; fails if the output was already finished.
	 * 
	 * @throws IOException
	 */
	public void finish() throws IOException {
		if (!finished)
			writeTrailer();
		else {
			throw new IOException("Zip AES output was already finished.");
		}
	}

	public void flush() throws IOException {
		out.flush();
	}

	/*
	 * not supported
	 */
	public void writeString(String value) throws IOException {
		throw new IOException("Not supported.");
	}

	/*
	 * not supported
	 */
	public boolean supportsString(String encoding) throws IOException {
		throw new IOException("Not supported.");
	}

	/*
	 * not supported
	 */
	public void writeUnsupported() throws IOException {
		throw new IOException("Not supported.");
	}

	/*
	 * not supported
	 */
	public boolean isFlushable() {
		return false;
	}
}
