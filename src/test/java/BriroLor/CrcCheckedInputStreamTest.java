package BriroLor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class CrcCheckedInputStreamTest {
	private static void readAll(CrcCheckedInputStream in) throws Exception {
		byte[] chunk = new byte[4];
		while (in.read(chunk, 0, chunk.length) != -1) {
		}
		in.close();
	}

	@Test
	void standardCrc32IsAcceptedAndAnyOtherRefused() throws Exception {
		byte[] data = "123456789".getBytes(StandardCharsets.US_ASCII);
		// 0xCBF43926 is the published CRC-32 check value of "123456789".
		readAll(new CrcCheckedInputStream(new ByteArrayInputStream(data), 0xCBF43926, true));
		ArchiveException e = assertThrows(ArchiveException.class,
				() -> readAll(new CrcCheckedInputStream(new ByteArrayInputStream(data), 0x12345678, true)));
		assertEquals(127, e.getCode());
	}
}
