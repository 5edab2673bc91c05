package BriroLor;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class SharedTextRulesTest {
    @Test
    void splitKeepsEmptyPartsOnlyWhenAsked() {
        // An EPSV reply "(|||6446|)" must keep its empty fields to be read by position.
        assertArrayEquals(new String[] {"(", "", "", "6446", ")"}, StringUtil.split("(|||6446|)", "|", true, true));
        assertArrayEquals(new String[] {"a", "b"}, StringUtil.split(" a ,, b ", ",", true, false));
        assertArrayEquals(new String[] {"$top", ""}, StringBytes.split("$top=", "=", true, true));
    }

    @Test
    void encodedHeaderWordsAndQuotedPrintableDecode() {
        assertEquals("Grüße aus Köln", DateFormatter.decode("=?ISO-8859-1?Q?Gr=FC=DFe_aus_?= =?UTF-8?B?S8O2bG4=?="));
        assertEquals("a=b c", StringUtil.toText(StringUtil.decodeContent(2, StringUtil.toBytes("a=3Db=\r\n c"))));
        assertEquals("6e6f", StringUtil.convert(8, "no"));
    }

    @Test
    void xmlTextIsDecodedOnlyWhenReadOneBytePerCharacter() {
        assertEquals("é", AsciiCodec.decode("\u00c3\u00a9", "utf-8"));
        assertEquals("é€", AsciiCodec.decode("é€", "utf-8"));
    }
}
