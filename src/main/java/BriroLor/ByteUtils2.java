package BriroLor;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * A growing byte buffer for replies, articles and packets being built, read as text one byte per
 * character or through a charset.
 */
public class ByteUtils2 {
    /**
     * Starts at 64 bytes; ensure at least doubles the array, so a run of appends copies each byte
     * only a few times on average.
     */
    private byte[] data = new byte[64];
    private int count = 0;
    private String charset = "";

    public static boolean areEqual(byte[] a, byte[] b) {
        return Arrays.equals(a, b);
    }

    /** Equal bytes, or the second given as the base64 or PEM text of the first. */
    public static boolean bytesMatch(byte[] encoded, byte[] given) {
        if (Arrays.equals(encoded, given))
            return true;
        // PEM BEGIN and END lines are removed, so PEM text compares by its base64 body alone.
        String text = StringUtil.toText(given).replaceAll("-----(BEGIN|END) [^-]*-----", "").trim();
        try {
            return Arrays.equals(encoded, StringUtil.base64Decode(text));
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    public static String toText(byte[] data) {
        return StringUtil.toText(data);
    }

    private void ensure(int extra) {
        // Grows to the larger of double the size and the size needed. For example, 64 bytes with
        // count 60 and 100 more needed become 160.
        if (count + extra > data.length)
            data = Arrays.copyOf(data, Math.max(data.length * 2, count + extra));
    }

    public ByteUtils2 append(byte b) {
        ensure(1);
        data[count++] = b;
        return this;
    }

    public ByteUtils2 append(byte[] bytes, int offset, int length) {
        ensure(length);
        System.arraycopy(bytes, offset, data, count, length);
        count += length;
        return this;
    }

    public ByteUtils2 append(byte[] bytes) {
        return bytes == null ? this : append(bytes, 0, bytes.length);
    }

    /** Appends the bytes from start up to, not including, end. */
    public ByteUtils2 appendRange(byte[] bytes, int start, int end) {
        // The end is exclusive: start 2 and end 5 append 3 bytes.
        return append(bytes, start, end - start);
    }

    public ByteUtils2 appendEnding(byte[] lineEnd) {
        return append(lineEnd);
    }

    public ByteUtils2 appendLineEnd(byte[] lineEnd) {
        return append(lineEnd);
    }

    public void set(byte[] bytes, int length) {
        // The array is reused. Old bytes past count stay in it but are never read, since every
        // reader stops at count.
        count = 0;
        append(bytes, 0, length);
    }

    public ByteUtils2 setContent(byte[] bytes) {
        count = 0;
        return append(bytes);
    }

    public void clear() {
        count = 0;
    }

    public void reset() {
        count = 0;
    }

    public int length() {
        return count;
    }

    public int size() {
        return count;
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, count);
    }

    public byte[] getBuffer() {
        return toByteArray();
    }

    public byte[] getBytes() {
        return toByteArray();
    }

    /** Holds the bytes given and returns a stream over them. */
    public InputStream convert(byte[] bytes) {
        setContent(bytes);
        // The stream reads a copy, so later appends do not change what it yields.
        return new ByteArrayInputStream(toByteArray());
    }

    public void setCharset(String charset) {
        this.charset = charset == null ? "" : charset;
    }

    /** The content decoded with the charset set, or one byte per character when none is set. */
    public String getText() {
        // An empty charset means none is set; setCharset turns null into the empty string.
        if (charset.length() == 0)
            return toString();
        try {
            return new String(data, 0, count, charset);
        } catch (UnsupportedEncodingException e) {
            throw new MessageException(e, 0, "Unsupported charset: " + charset + ".");
        }
    }

    public String getString() {
        return toString();
    }

    public String toString() {
        // ISO-8859-1 maps each byte to the char of the same value, so bytes 0x80 to 0xFF come
        // through unchanged.
        return new String(data, 0, count, java.nio.charset.StandardCharsets.ISO_8859_1);
    }
}
