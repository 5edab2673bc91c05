package BriroLor;

/**
 * Adler-32 (RFC 1950) over the bytes given so far; the value comes as the four bytes of a zlib
 * trailer, most significant first.
 */
public class Adler32Checksum {
    private int a = 1;
    private int b = 0;

    /**
     * A length of zero or less changes nothing, so a read's -1 at end of stream can be passed on.
     */
    public void update(byte[] data, int offset, int length) {
        while (length > 0) {
            // 3800 bytes keep both sums below 2^31 before the modulo.
            int n = Math.min(length, 3800);
            length -= n;
            while (n-- > 0) {
                // The & 0xff makes each byte count as 0..255, not -128..127.
                a += data[offset++] & 0xff;
                b += a;
            }
            a %= 65521;
            b %= 65521;
        }
    }

    public byte[] getValue() {
        // b is the high half and a the low half. Empty input gives 00 00 00 01.
        return new byte[] { (byte) (b >> 8), (byte) b, (byte) (a >> 8), (byte) a };
    }
}
