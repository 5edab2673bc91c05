package BriroLor;

import java.io.IOException;

/**
 * Where the bytes of a zip entry go, after any encryption.
 */
interface ZipOutput {
	void writeEncrypted(byte[] b, int offset, int length) throws IOException;

	void flush() throws IOException;
}
