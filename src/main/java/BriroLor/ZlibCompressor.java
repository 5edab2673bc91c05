package BriroLor;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Stream compression of an XMPP session (XEP-0138, method zlib): one zlib stream in each
 * direction for the life of the session. Each packet sent is flushed to a byte boundary so the
 * peer can read it at once; received bytes are inflated as they come.
 */
public class ZlibCompressor {
	private final Deflater deflater = new Deflater();
	private final Inflater inflater = new Inflater();
	private final byte[] buffer = new byte[8192];

	public byte[] compress(byte[] data) {
		deflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int count;
		do {
			count = deflater.deflate(buffer, 0, buffer.length, Deflater.SYNC_FLUSH);
			out.write(buffer, 0, count);
		} while (count == buffer.length);
		return out.toByteArray();
	}

	public byte[] decompress(byte[] data) throws CryptoException {
		inflater.setInput(data);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int count;
			while ((count = inflater.inflate(buffer)) > 0) {
				out.write(buffer, 0, count);
			}
		}
		catch (DataFormatException e) {
			throw new CryptoException(e, 603, "Invalid compressed data: " + e.getMessage());
		}
		return out.toByteArray();
	}

	/** Frees the zlib streams; the compressor is not used afterwards. */
	public void end() {
		deflater.end();
		inflater.end();
	}
}
