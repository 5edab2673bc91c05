/*
 * In-memory input stream over a byte array that can be extended with append. count is both the
 * read cursor and the offset where appended bytes are copied.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

class GrowableInputStream extends InputStream {
	int count = 0;
	byte[] data = null;

	public GrowableInputStream(byte[] data) {
		this.data = data;
	}
	
	public void append(byte[] data, int offset, int length) {
		// Grows the array to exactly count + length when the new bytes would overrun it. For
		// example, 10 bytes at count 4 in an 8-byte array gives a 14-byte array.
		if (length + count > this.data.length) {			
			byte[] old = new byte[this.data.length];
			System.arraycopy(this.data, 0, old, 0, this.data.length);
			this.data = new byte[length + count];
			System.arraycopy(old, 0, this.data, 0, old.length);
		}

		System.arraycopy(data, offset, this.data, count, length);
	}
	
	public int read() {
		if (count >= data.length)
			return -1;
		return data[count++] & 0xFF;
	}
	
	public int read(byte[] data) throws IOException {
		return read(data, 0, data.length);
	}
	
	public int read(byte[] data, int offset, int length) throws IOException {
		int i = 0;
		for (i = 0; i < length; i++) {
			int c = read();
			if (c == -1)
				break;

			if (data != null) 
				data[offset + i] = (byte)c;
		}
		// Returns -1 only when bytes were requested and none remained. A zero length returns 0.
		return (i == 0 && length > 0) ? -1 : i;
	}
	
}
