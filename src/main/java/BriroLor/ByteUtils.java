package BriroLor;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Text, byte and list helpers of the script, SQL and archive code. Text becomes bytes as UTF-8,
 * the encoding the written XML and feeds declare; the "ascii" helpers keep one byte per character.
 */
public class ByteUtils {
    public static byte[] toBytes(String text) {
        // Null gives an empty array instead of an exception.
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    public static byte[] fromString(String text) {
        return toBytes(text);
    }

    public static String toText(byte[] data) {
        // Null gives an empty string.
        return data == null ? "" : toText(data, 0, data.length);
    }

    public static String toText(byte[] data, int offset, int length) {
        // Malformed UTF-8 becomes replacement characters; this constructor does not throw for it.
        return new String(data, offset, length, StandardCharsets.UTF_8);
    }

    public static String decode(byte[] data) {
        return toText(data);
    }

    public static String bytesToString(byte[] data) {
        return toText(data);
    }

    /** Decodes with StringUtil's encoding types; the result holds one byte per character. */
    public static String decode(int type, String text) {
        return StringUtil.toText(StringUtil.decodeBytes(type, StringUtil.toBytes(text)));
    }

    public static byte[] asciiBytes(String text) {
        return StringUtil.toBytes(text);
    }

    public static String asciiString(byte[] data, int offset, int length) {
        // ISO-8859-1 maps each byte to the char of the same value, 0 to 255.
        return new String(data, offset, length, StandardCharsets.ISO_8859_1);
    }

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    public static byte[] copy(byte[] data) {
        return StringUtil.copyOf(data);
    }

    public static byte[] copyOfRange(byte[] data, int offset, int length) {
        return StringUtil.copyRange(data, offset, length);
    }

    public static byte[] subArray(byte[] data, int offset, int length) {
        return StringUtil.copyRange(data, offset, length);
    }

    /** Reads an unsigned number of count bytes, most significant first. */
    public static int readInt(byte[] data, int offset, int count) {
        return StringUtil.readInt(data, offset, count);
    }

    /** Writes the low count bytes of value, most significant first. */
    public static void writeInt(long value, byte[] data, int offset, int count) {
        // Example: value 0x1234 with count 3 writes 00 12 34; bits above count bytes are dropped.
        for (int i = count - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>>= 8;
        }
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; null and a string are not.
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean namesMatch(String a, String b) {
        return equalsIgnoreCase(a, b);
    }

    public static boolean stringEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * An algorithm name matches when, ignoring case and dashes, it starts the full name: "HMAC"
     * picks the first keyed hash tried, "hmac-md5" matches "HMACMD5".
     */
    public static boolean nameMatches(String name, String fullName) {
        if (name == null)
            return false;
        String given = name.replace("-", "").toUpperCase();
        // An empty or all-dash name matches nothing; fullName must not be null.
        return given.length() > 0 && fullName.replace("-", "").toUpperCase().startsWith(given);
    }

    public static boolean contains(String[] list, String value) {
        // A null list holds nothing, and a null entry matches only a null value.
        for (int i = 0; list != null && i < list.length; i++)
            if (stringEquals(list[i], value))
                return true;
        return false;
    }

    public static String[] split(String text, String separator) {
        return StringUtil.split(text, separator);
    }

    public static String[] split(String text, String separator, boolean trim) {
        return StringUtil.split(text, separator, trim);
    }

    public static String[] split(String text, String separator, boolean trim, boolean keepEmpty) {
        return StringUtil.split(text, separator, trim, keepEmpty);
    }

    public static String join(String[] parts, String separator) {
        return StringUtil.join(parts, separator);
    }

    public static String joinWith(String separator, String[] parts) {
        return StringUtil.join(parts, separator);
    }

    public static String joinWith(String separator, String[] parts, int start, int count) {
        // Arrays.copyOfRange throws when start is past the end and pads with nulls when start +
        // count runs past it.
        return StringUtil.join(Arrays.copyOfRange(parts, start, start + count), separator);
    }
}
