package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads codes of a given width, low bit first, as LZW (.Z) data packs them. Codes come in groups
 * of eight, so a group is code width bytes long; padding skips to the end of the current group,
 * counted from the last compact.
 */
class BitReader {
    private byte[] data = new byte[8192];
    private int length = 0;
    private int bitPosition = 0;
    private long groupBits = 0;

    int availableBits() {
        return length * 8 - bitPosition;
    }

    boolean needsInput(int width) {
        return availableBits() < width;
    }

    /**
     * Drops the bytes already read and appends what the stream gives; returns the count read.
     */
    int fill(InputStream in) throws IOException {
        // Only fully read bytes are dropped and the partly read byte moves to index 0, so position
        // 21 drops 2 bytes and becomes 5.
        int consumed = bitPosition >> 3;
        System.arraycopy(data, consumed, data, 0, length - consumed);
        length -= consumed;
        bitPosition -= consumed * 8;
        // Returns -1 at end of stream and 0 when the buffer is already full; length grows only on
        // a positive count.
        int count = in.read(data, length, data.length - length);
        if (count > 0) {
            length += count;
        }
        return count;
    }

    int readBits(int width) {
        int value = 0;
        for (int i = 0; i < width; i++) {
            // No bounds check here: call only when needsInput(width) is false. Bit i of the code
            // is taken from the low end of the current byte.
            value |= ((data[bitPosition >> 3] >> (bitPosition & 7)) & 1) << i;
            bitPosition++;
        }
        groupBits += width;
        return value;
    }

    void skipPadding(int width) {
        int group = width * 8;
        // Example: width 9 makes a 72-bit group; after 10 codes (90 bits) rest is 18, so 54 bits
        // are skipped.
        int rest = (int) (groupBits % group);
        if (rest != 0) {
            // Clamped to the bits in the buffer, so the position never moves past length.
            int skip = Math.min(group - rest, availableBits());
            bitPosition += skip;
            groupBits += skip;
        }
    }

    /**
     * Starts a new group at the current position.
     */
    void compact() {
        groupBits = 0;
    }
}
