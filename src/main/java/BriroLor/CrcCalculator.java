package BriroLor;

/**
 * CRC-32 as zip and gzip use it (polynomial 0xEDB88320, reflected).
 */
class CrcCalculator {
    private static final int[] TABLE = new int[256];

    static {
        for (int n = 0; n < 256; n++) {
            int c = n;
            for (int k = 0; k < 8; k++) {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            TABLE[n] = c;
        }
    }

    private int crc = 0;

    /**
     * One step of the register without the pre- and post-inversion, as the zip key schedule uses
     * it.
     */
    static int step(int crc, int value) {
        // Sign extension of a negative byte value touches only the high bits, which the & 0xff
        // drops.
        return TABLE[(crc ^ value) & 0xff] ^ (crc >>> 8);
    }

    /**
     * A length of zero or less changes nothing, so a read's -1 at end of stream can be passed on.
     */
    public void update(byte[] data, int offset, int length) {
        // crc is kept post-inverted, so the ~ here restores the register; the initial 0 starts it
        // at 0xFFFFFFFF. Example: "123456789" gives 0xCBF43926, and no input gives 0.
        int c = ~crc;
        for (int i = 0; i < length; i++) {
            c = step(c, data[offset + i]);
        }
        crc = ~c;
    }

    public int getValue() {
        return crc;
    }
}
