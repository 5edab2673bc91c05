package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.zip.Deflater;
import java.util.zip.Inflater;
import org.junit.jupiter.api.Test;

class ZlibStreamTest {
	private static byte[] sample() {
		StringBuilder text = new StringBuilder();
		Random random = new Random(7);
		for (int i = 0; i < 20000; i++) {
			text.append("<c r=\"A").append(i).append("\"><v>").append(random.nextInt(1000)).append("</v></c>");
		}
		byte[] noise = new byte[70000];
		random.nextBytes(noise);
		byte[] textBytes = text.toString().getBytes(StandardCharsets.UTF_8);
		byte[] data = new byte[textBytes.length + noise.length];
		System.arraycopy(textBytes, 0, data, 0, textBytes.length);
		System.arraycopy(noise, 0, data, textBytes.length, noise.length);
		return data;
	}

	private static byte[] compress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ZlibOutputStream zlib = new ZlibOutputStream(out);
		for (int i = 0; i < data.length; i += 3000) {
			zlib.write(data, i, Math.min(3000, data.length - i));
		}
		zlib.close();
		return out.toByteArray();
	}

	private static byte[] inflate(byte[] zlib) throws IOException {
		InputStream in = new ZlibInputStream(new ByteArrayInputStream(zlib));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[1000];
		for (int n; (n = in.read(chunk, 0, chunk.length)) != -1;) {
			out.write(chunk, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	@Test
	void zlibRoundTrip() throws Exception {
		byte[] data = sample();
		byte[] zlib = compress(data);
		assertTrue(zlib.length < data.length);
		assertArrayEquals(data, inflate(zlib));
	}

	@Test
	void outputIsStandardZlibAndStandardZlibInflates() throws Exception {
		byte[] data = sample();
		Inflater inflater = new Inflater();
		inflater.setInput(compress(data));
		byte[] out = new byte[data.length];
		assertEquals(data.length, inflater.inflate(out));
		assertTrue(inflater.finished());
		assertArrayEquals(data, out);

		Deflater deflater = new Deflater();
		deflater.setInput(data);
		deflater.finish();
		byte[] zlib = new byte[data.length * 2];
		int length = deflater.deflate(zlib);
		assertArrayEquals(data, inflate(java.util.Arrays.copyOf(zlib, length)));
	}

	@Test
	void badChecksumAndBadHeaderAreRefused() throws Exception {
		byte[] zlib = compress("one two three one two three".getBytes(StandardCharsets.US_ASCII));
		zlib[zlib.length - 1] ^= 1;
		CryptoException e = assertThrows(CryptoException.class, () -> inflate(zlib));
		assertEquals(127, e.getCode());
		assertThrows(IOException.class, () -> new ZlibInputStream(new ByteArrayInputStream(new byte[] { 0x78, 0x00 })));
	}
}
