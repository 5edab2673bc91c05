package BriroLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class CipherSuiteTest
{
    private static final HexFormat HEX = HexFormat.of();

    // RFC 2104 and RFC 4231 test case 2.
    @Test
    void keyedDigestsGiveTheStandardValues() throws Exception
    {
        byte[] data = "what do ya want for nothing?".getBytes("US-ASCII");
        HashBase md5 = (HashBase) HmacBase.createHmacByName("HMACMD5");
        md5.setKey("Jefe".getBytes("US-ASCII"));
        assertEquals("750c783e6ab0b503eaa86e310a5db738", HEX.formatHex(md5.digest(data)));
        assertEquals("5bdcc146bf60754e6a042426089575c75a003f089d2739839dec58b964ec3843",
                     HEX.formatHex(new Sha256Mac("Jefe".getBytes("US-ASCII")).digest(data)));
    }

    // NIST SP 800-67 example: with a zero IV the first CBC block is the standard ECB block.
    @Test
    void tripleDesCbcRoundTrip() throws Exception
    {
        byte[] key = HEX.parseHex("0123456789abcdef23456789abcdef01456789abcdef0123");
        byte[] iv = new byte[8];
        byte[] plain = "The qufck brown fox jump".getBytes("US-ASCII");
        TripleDesSpec spec = new TripleDesSpec();
        byte[] cipherText = spec.createEncryptor(key, iv).process(plain, 0, plain.length);
        assertEquals("a826fd8ce53b855f", HEX.formatHex(cipherText, 0, 8));
        assertArrayEquals(plain, spec.createDecryptor(key, iv).process(cipherText, 0, cipherText.length));
    }
}
