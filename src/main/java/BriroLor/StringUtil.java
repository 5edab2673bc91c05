/*
 * Converts between text and bytes, copies byte ranges, applies the numbered encodings and digests,
 * and offers small string helpers, all static, with no state but the HEX table. Most conversions
 * go through toBytes and toText. Their ISO-8859-1 mapping turns each byte 0-255 into one char and
 * back unchanged, so binary data survives a trip through a String. The one-argument encode and the
 * typed encode and decode of text use UTF-8 instead. encodeBytes and decodeBytes pick a private
 * codec by type number; the String-level encode, decode and convert wrap them, and many other
 * methods just forward.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Vector;

/**
 * Text, byte and encoding helpers of the protocol clients. Text travels one byte per character
 * (ISO-8859-1) unless a charset is named. The encoding types are 1 base64, 2 quoted-printable,
 * 3 URL (form) encoding, 6 MD5 digest, 7 SHA-1 digest and 8 hexadecimal.
 */
public class StringUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /* Text and bytes */

    public static byte[] toBytes(String text) {
        // Null gives an empty array. A char above U+00FF has no ISO-8859-1 byte and becomes '?'.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.ISO_8859_1);
    }

    public static byte[] toAsciiBytes(String text) {
        return toBytes(text);
    }

    public static byte[] toByteArray(String text) {
        return toBytes(text);
    }

    public static byte[] getBytes(String text) {
        return toBytes(text);
    }

    /** LDAP sends object identifiers as the octets of their dotted text. */
    public static byte[] encodeOid(String oid) {
        return toBytes(oid);
    }

    /** A distinguished name or other LDAP string, which LDAP v3 carries as UTF-8. */
    public static byte[] encode(String text) {
        // Unlike toBytes, chars above U+007F take two or three bytes, and a surrogate pair takes
        // four: "é" gives C3 A9.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static String toText(byte[] data) {
        // Inverse of toBytes: each byte 0-255 becomes the char with that code, so
        // toBytes(toText(b)) equals b for any array.
        return data == null ? "" : new String(data, StandardCharsets.ISO_8859_1);
    }

    public static String fromBytes(byte[] data) {
        return toText(data);
    }

    public static String bytesToString(byte[] data) {
        return toText(data);
    }

    public static String bytesToString(byte[] data, int offset, int length) {
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static String toDisplayText(byte[] data) {
        return toText(data);
    }

    public static String fromUtf8(byte[] data) {
        // Malformed UTF-8 sequences become U+FFFD instead of failing.
        return data == null ? "" : new String(data, StandardCharsets.UTF_8);
    }

    /** Decodes with the named charset; an unknown charset falls back to one byte per character. */
    public static String decode(byte[] data, String charset) {
        if (data == null)
            return "";
        // A null or empty charset means ISO-8859-1. A name the platform does not support lands in
        // the catch and gets the same result.
        try {
            return charset == null || charset.length() == 0 ? toText(data) : new String(data, charset);
        } catch (UnsupportedEncodingException e) {
            return toText(data);
        }
    }

    public static String decodeCharset(byte[] data, String charset) {
        return decode(data, charset);
    }

    /** A SASL token as the base64 text that the authentication helpers exchange. */
    public static String decode(byte[] token) {
        // Null is taken as an empty token and gives an empty string. The basic encoder inserts no
        // line breaks.
        return Base64.getEncoder().encodeToString(token == null ? new byte[0] : token);
    }

    /** The raw SASL token from the base64 text that the authentication helpers return. */
    public static byte[] prepareToken(byte[] base64Text) {
        return decodeBytes(1, base64Text);
    }

    /** Four bytes, most significant first. */
    public static byte[] intBytes(int value) {
        // Example: 258 gives 00 00 01 02. Negative values come out as their two's-complement
        // bytes.
        return new byte[] {(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static byte[] fromInt(int value) {
        return intBytes(value);
    }

    /** Reads an unsigned number of count bytes, most significant first. */
    public static int readInt(byte[] data, int offset, int count) {
        int value = 0;
        // The & 0xFF stops bytes above 0x7F from sign-extending. Example: 01 02 with count 2 gives
        // 258. With count 4 and a first byte of 0x80 or more, the result is negative, and any
        // bytes beyond four shift out of the int.
        for (int i = 0; i < count; i++)
            value = (value << 8) | (data[offset + i] & 0xFF);
        return value;
    }

    /* Byte arrays */

    public static byte[] copyOf(byte[] data) {
        // Null gives an empty array here, while the ranged copyOf passes null on to
        // System.arraycopy, which throws.
        return data == null ? new byte[0] : data.clone();
    }

    public static byte[] copyOf(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    public static byte[] cloneBytes(byte[] data) {
        return copyOf(data);
    }

    public static byte[] copyBytes(byte[] data) {
        return copyOf(data);
    }

    public static byte[] copyRange(byte[] data, int offset, int length) {
        // Length 0 gives an empty array. A range reaching outside data throws from
        // System.arraycopy.
        byte[] copy = new byte[length];
        System.arraycopy(data, offset, copy, 0, length);
        return copy;
    }

    public static byte[] subBytes(byte[] data, int offset, int length) {
        return copyRange(data, offset, length);
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    /* Encodings */

    public static byte[] encodeBytes(int type, byte[] data) {
        // Null is encoded as no bytes, so base64 gives an empty array and MD5 the digest of empty
        // input.
        if (data == null)
            data = new byte[0];
        // Types 4 and 5, and any other unlisted number, reach the default and throw.
        switch (type) {
            case 1:
                return Base64.getEncoder().encode(data);
            case 2:
                return encodeQuotedPrintable(data);
            case 3:
                return urlEncode(data);
            case 6:
                // Digests return the raw 16 or 20 bytes, not text; type 8 can turn them into hex
                // afterwards.
                return digest("MD5", data);
            case 7:
                return digest("SHA-1", data);
            case 8:
                char[] hex = new char[data.length * 2];
                for (int i = 0; i < data.length; i++) {
                    // The & 0xF drops sign-extended bits. Byte 0xAB shifts to a negative int whose
                    // low nibble is still A, so the byte gives "ab".
                    hex[2 * i] = HEX[(data[i] >> 4) & 0xF];
                    hex[2 * i + 1] = HEX[data[i] & 0xF];
                }
                return toBytes(new String(hex));
            default:
                throw new IllegalArgumentException("Unsupported encoding type: " + type + ".");
        }
    }

    public static byte[] decodeBytes(int type, byte[] data) {
        if (data == null)
            data = new byte[0];
        switch (type) {
            case 1:
                // The MIME decoder skips line breaks and other chars outside the base64 alphabet,
                // so wrapped text decodes.
                return Base64.getMimeDecoder().decode(data);
            case 2:
                return decodeQuotedPrintable(data);
            case 3:
                return urlDecode(data);
            case 8:
                // Surrounding white space is trimmed and the text is read in pairs, so "0aFF"
                // gives 0A FF. The division drops an odd last digit, and a pair that is not hex
                // throws NumberFormatException.
                String hex = toText(data).trim();
                byte[] result = new byte[hex.length() / 2];
                for (int i = 0; i < result.length; i++)
                    result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                return result;
            default:
                throw new IllegalArgumentException("Unsupported decoding type: " + type + ".");
        }
    }

    /** Encodes text given as UTF-8; the result is plain ASCII text. */
    public static String encode(int type, String text) {
        // Example: type 8 on "é" encodes its UTF-8 bytes C3 A9 and returns "c3a9".
        return toText(encodeBytes(type, encode(text)));
    }

    public static String encodeString(int type, String text) {
        return encode(type, text);
    }

    public static String encodeData(int type, String text) {
        return encode(type, text);
    }

    /** Decodes to text read as UTF-8. */
    public static String decode(int type, String text) {
        // The input is read one byte per char and the decoded bytes as UTF-8. Types 6 and 7 throw,
        // since decodeBytes has no case for them.
        return fromUtf8(decodeBytes(type, toBytes(text)));
    }

    public static String unescape(int type, String text) {
        return decode(type, text);
    }

    /** Binary-safe: both the text given and the text returned hold one byte per character. */
    public static String convert(int type, String text) {
        // Unlike encode, the text becomes bytes through ISO-8859-1, so type 8 on "é" gives "e9"
        // here and "c3a9" there.
        return toText(encodeBytes(type, toBytes(text)));
    }

    public static byte[] decodeContent(int type, byte[] data) {
        return decodeBytes(type, data);
    }

    public static String base64Encode(byte[] data) {
        return toText(encodeBytes(1, data));
    }

    public static byte[] base64Decode(String text) {
        return decodeBytes(1, toBytes(text));
    }

    public static byte[] base64DecodeFrom(String text, int start) {
        return base64Decode(text.substring(start));
    }

    public static byte[] encodePem(byte[] der, String label) {
        // Lines are 64 base64 chars joined by CRLF. The encoder puts no break after the last line,
        // so one is added before the END line.
        String body = Base64.getMimeEncoder(64, new byte[] {'\r', '\n'}).encodeToString(der);
        return toBytes("-----BEGIN " + label + "-----\r\n" + body + "\r\n-----END " + label + "-----\r\n");
    }

    private static byte[] digest(String algorithm, byte[] data) {
        try {
            // A new MessageDigest is made per call, so calls share no state. A missing algorithm
            // is wrapped in CryptoException, which encodeBytes throws without declaring it.
            return MessageDigest.getInstance(algorithm).digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }

    private static byte[] urlEncode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte b : data) {
            // Masking gives 0-255, so bytes above 0x7F are escaped rather than read as negative.
            // Letters, digits and - _ . * are kept and a space becomes '+': "a b/é" as UTF-8 gives
            // "a+b%2F%C3%A9".
            int c = b & 0xFF;
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-_.*".indexOf(c) >= 0)
                out.write(c);
            else if (c == ' ')
                out.write('+');
            else {
                out.write('%');
                out.write(Character.toUpperCase(HEX[c >> 4]));
                out.write(Character.toUpperCase(HEX[c & 0xF]));
            }
        }
        return out.toByteArray();
    }

    private static byte[] urlDecode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            // The byte is not masked, but only '+' and '%' are compared, and write keeps the low 8
            // bits, so bytes above 0x7F pass unchanged.
            int c = data[i];
            // '+' becomes a space, and '%' followed by two hex digits becomes that byte. A '%'
            // without them, as in "%zz" or at the end, is copied as it is.
            if (c == '+')
                out.write(' ');
            else if (c == '%' && i + 2 < data.length && hexValue(data[i + 1]) >= 0 && hexValue(data[i + 2]) >= 0) {
                out.write(hexValue(data[i + 1]) * 16 + hexValue(data[i + 2]));
                i += 2;
            } else
                out.write(c);
        }
        return out.toByteArray();
    }

    private static int hexValue(byte b) {
        // Character.digit accepts either case, so "%2f" and "%2F" both decode. It gives -1 for any
        // byte that is not a hex digit.
        return Character.digit((char) (b & 0xFF), 16);
    }

    /** Quoted-printable (RFC 2045) with lines of at most 76 characters and CRLF line ends kept. */
    private static byte[] encodeQuotedPrintable(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int c = data[i] & 0xFF;
            // A CRLF pair is a hard line break: it is copied as is and the line count starts over.
            // A lone CR or LF is escaped as =0D or =0A.
            if (c == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.write('\r');
                out.write('\n');
                i++;
                lineLength = 0;
                continue;
            }
            // A space or tab just before a CR or at the end of the data is escaped (a space as
            // =20), because white space ending a line may be dropped in transit.
            boolean atLineEnd = i + 1 == data.length || data[i + 1] == '\r';
            boolean literal = (c >= 33 && c <= 126 && c != '=') || ((c == ' ' || c == '\t') && !atLineEnd);
            int width = literal ? 1 : 3;
            // A soft break ('=' and CRLF) comes before any token that would pass 75 chars. With
            // its '=', no line exceeds 76 and no escape is split: at 74 chars, a 3-char escape
            // moves to the next line.
            if (lineLength + width > 75) {
                out.write('=');
                out.write('\r');
                out.write('\n');
                lineLength = 0;
            }
            if (literal)
                out.write(c);
            else {
                out.write('=');
                out.write(Character.toUpperCase(HEX[c >> 4]));
                out.write(Character.toUpperCase(HEX[c & 0xF]));
            }
            lineLength += width;
        }
        return out.toByteArray();
    }

    private static byte[] decodeQuotedPrintable(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int c = data[i];
            if (c != '=') {
                out.write(c);
            } else if (i + 2 < data.length && data[i + 1] == '\r' && data[i + 2] == '\n') {
                // A soft break: the '=' and its CRLF are dropped, joining the two lines.
                i += 2;
            } else if (i + 1 < data.length && data[i + 1] == '\n') {
                i += 1;
            } else if (i + 2 < data.length && hexValue(data[i + 1]) >= 0 && hexValue(data[i + 2]) >= 0) {
                // An escape such as =3D gives '=', with hex digits of either case. An '=' that
                // fits none of these cases, such as "=G1" or one at the end, is copied literally.
                out.write(hexValue(data[i + 1]) * 16 + hexValue(data[i + 2]));
                i += 2;
            } else {
                out.write(c);
            }
        }
        return out.toByteArray();
    }

    /* Strings */

    public static char charAt(StringBuffer buffer, int index) {
        return buffer.charAt(index);
    }

    public static String substring(String text, int start, int end) {
        return text.substring(start, end);
    }

    public static String substringFrom(String text, int start) {
        return text.substring(start);
    }

    public static String fromIndex(String text, int start) {
        return text.substring(start);
    }

    public static String tail(String text, int start) {
        return text.substring(start);
    }

    public static String orEmpty(String text) {
        return text == null ? "" : text;
    }

    public static String safeString(String text) {
        return orEmpty(text);
    }

    public static String normalizePath(String path) {
        return orEmpty(path);
    }

    /** Null becomes empty; surrounding white space is dropped. */
    public static String normalize(String text) {
        return text == null ? "" : text.trim();
    }

    public static String trimToEmpty(String text) {
        return normalize(text);
    }

    /** A bracketed IPv6 literal loses its brackets; null becomes empty. */
    public static String parseHost(String host) {
        // Trims first, so " [::1] " gives "::1". Text with only one of the brackets is left as it
        // is.
        host = normalize(host);
        if (host.startsWith("[") && host.endsWith("]"))
            host = host.substring(1, host.length() - 1);
        return host;
    }

    public static int parseInt(String text) {
        // Surrounding white space is allowed. Anything else that is not an int throws
        // NumberFormatException, and null throws at trim.
        return Integer.parseInt(text.trim());
    }

    public static String formatTag(int counter) {
        return String.valueOf(counter);
    }

    /** Case-insensitive, as for MIME types and header values; false when either is null. */
    public static boolean contains(String text, String part) {
        // Both sides are lower-cased with the default locale before the search, so an empty part
        // matches any non-null text.
        return text != null && part != null && text.toLowerCase().indexOf(part.toLowerCase()) >= 0;
    }

    public static boolean textEquals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isEqual(String a, String b) {
        return textEquals(a, b);
    }

    /** Header lines, each ended by CRLF: bare CR or LF become CRLF and a last line gets one. */
    public static String normalizeLines(String text) {
        if (text == null || text.length() == 0)
            return "";
        // Order matters. CRLF first becomes LF so it is not doubled, then each lone CR becomes LF,
        // and only then is every LF widened to CRLF. Example: "a\rb\n" gives "a\r\nb\r\n".
        String lines = text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", "\r\n");
        return lines.endsWith("\r\n") ? lines : lines + "\r\n";
    }

    public static String toHeaderText(String text) {
        return normalizeLines(text);
    }

    /** A header block with folded lines unfolded, so that each header is one CRLF line. */
    public static String normalizeHeaders(String text) {
        // A CRLF followed by spaces or tabs is a continuation, and the line end with its white
        // space becomes one space: "A: b\r\n  c" gives "A: b c\r\n".
        return normalizeLines(text).replaceAll("\r\n[ \t]+", " ");
    }

    public static String join(String[] parts, String separator) {
        StringBuffer text = new StringBuffer();
        // A null array gives an empty string. A null element appends "null", as StringBuffer does.
        for (int i = 0; parts != null && i < parts.length; i++) {
            if (i > 0)
                text.append(separator);
            text.append(parts[i]);
        }
        return text.toString();
    }

    /**
     * Splits at each occurrence of the separator text. Parts are trimmed when trim is set; empty
     * parts are kept only when keepEmpty is set. Null text gives no parts.
     */
    public static String[] split(String text, String separator, boolean trim, boolean keepEmpty) {
        Vector parts = new Vector();
        if (text != null) {
            int start = 0;
            while (true) {
                int end = text.indexOf(separator, start);
                // The part after the last separator runs to the end of the text. Example: "a, ,b,"
                // with separator "," and trim gives a and b; with keepEmpty it gives a, "", b and
                // "".
                String part = text.substring(start, end < 0 ? text.length() : end);
                if (trim)
                    part = part.trim();
                if (keepEmpty || part.length() > 0)
                    parts.addElement(part);
                if (end < 0)
                    break;
                start = end + separator.length();
            }
        }
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String[] split(String text, String separator, boolean trim) {
        return split(text, separator, trim, false);
    }

    public static String[] split(String text, String separator) {
        return split(text, separator, true, false);
    }

    public static String[] tokenize(String text, String separator) {
        return split(text, separator, true, false);
    }
}
