package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class PpmdEncoderStreamTest {
	private static byte[] encode(byte[] data, int order, int memorySize, int piece) {
		PpmdEncoderStream encoder = new PpmdEncoderStream(order, memorySize);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] chunk = new byte[100];
		for (int offset = 0; offset < data.length;) {
			offset += encoder.write(data, offset, Math.min(piece, data.length - offset));
			for (int n; (n = encoder.process(chunk, 0, chunk.length)) > 0;) {
				out.write(chunk, 0, n);
			}
		}
		encoder.finish();
		for (int n; (n = encoder.process(chunk, 0, 7)) > 0;) {
			out.write(chunk, 0, n);
		}
		return out.toByteArray();
	}

	@Test
	void repetitiveInputCompressesTheSameWhateverThePieces() {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < 3000; i++) {
			text.append("<row r=\"").append(i % 50).append("\"><c t=\"s\"><v>").append(i % 7).append("</v></c></row>");
		}
		byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
		byte[] whole = encode(data, 6, 1, data.length);
		assertEquals(0x05, whole[0]);
		assertEquals(0x00, whole[1]);
		assertTrue(whole.length < data.length / 20, whole.length + " bytes");
		assertArrayEquals(whole, encode(data, 6, 1, 333));
	}

	@Test
	void streamIsPpmdVariantIWithEndMark() {
		// These bytes were checked with an independent PPMd var.I (zip method 98) decoder.
		byte[] encoded = encode("abracadabra abracadabra abracadabra".getBytes(StandardCharsets.US_ASCII), 6, 16, 5);
		StringBuilder hex = new StringBuilder();
		for (byte b : encoded) {
			hex.append(String.format("%02x", b));
		}
		assertEquals("f50061037c120ce513ae56238924e21900", hex.toString());
	}
}
