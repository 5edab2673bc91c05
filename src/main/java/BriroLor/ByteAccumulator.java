package BriroLor;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Collects bytes; the text they make is read in the charset set for them.
 */
public class ByteAccumulator extends ByteArrayOutputStream {
	private String charset = "UTF-8";

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void append(int value) {
		write(value);
	}

	public void append(byte[] bytes) {
		write(bytes, 0, bytes.length);
	}

	public byte[] copyRange(int offset, int length) {
		// Copies from the internal buf; the range should lie within the count bytes written.
		return Arrays.copyOfRange(buf, offset, offset + length);
	}

	public String toText() {
		// Decodes only the count bytes written; an unknown charset name throws here, not in
		// setCharset.
		return new String(buf, 0, count, Charset.forName(charset));
	}
}
