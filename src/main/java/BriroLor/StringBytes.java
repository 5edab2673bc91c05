package BriroLor;

import java.nio.charset.StandardCharsets;

/**
 * Text and number helpers of the script engine and the feed writers. Text becomes bytes as UTF-8.
 */
public class StringBytes {
    public static byte[] toBytes(String text) {
        return text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
    }

    /** Null becomes empty. */
    public static String toText(String text) {
        return text == null ? "" : text;
    }

    public static long toLong(String text) {
        // Surrounding white space is allowed; null or non-numeric text throws.
        return Long.parseLong(text.trim());
    }

    public static boolean bytesEqual(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static String[] split(String text, String separator, boolean trim, boolean keepEmpty) {
        return StringUtil.split(text, separator, trim, keepEmpty);
    }

    /** Stores the low length bytes of value, least significant first, as the model memory holds them. */
    public static void putNumber(long value, byte[] buffer, int offset, int length) {
        for (int i = 0; i < length; i++) {
            // The cast keeps the low eight bits. For example, 0x1234 with length 2 is stored as 34
            // 12.
            buffer[offset + i] = (byte) value;
            // The unsigned shift means bytes past the eighth are zero, even for negative values.
            value >>>= 8;
        }
    }

    public static long getNumber(byte[] buffer, int offset, int length) {
        long value = 0;
        // Works from the last byte back, so the last byte ends up most significant: 34 12 reads as
        // 0x1234. Only lengths up to 8 fit a long.
        for (int i = length - 1; i >= 0; i--)
            value = (value << 8) | (buffer[offset + i] & 0xFF);
        return value;
    }
}
