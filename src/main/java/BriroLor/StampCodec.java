package BriroLor;

/**
 * Writes digits into a fixed-width, NUL-terminated tar header field, right-aligned and padded
 * with '0': "644" in 8 bytes gives "0000644" and a NUL.
 */
class StampCodec {
    /**
     * Digits longer than the field keep only their last digits: 12345 in a 4-byte field gives 345
     * and a NUL.
     */
    static void fill(byte[] digits, byte[] field) {
        int width = field.length - 1;
        int pad = width - digits.length;
        for (int i = 0; i < width; i++) {
            field[i] = i < pad ? (byte) '0' : digits[i - pad];
        }
        field[width] = 0;
    }
}
