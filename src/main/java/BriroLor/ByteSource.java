package BriroLor;

/**
 * Input of an inflater: a window on the caller's array, read as bits (least significant first)
 * or, after a byte boundary, as whole bytes.
 */
public class ByteSource implements BitInput {
    private byte[] window;
    private int start = 0;
    private int end = 0;
    private int bitBuffer = 0;
    private int bitCount = 0;

    /**
     * The bytes are copied, as callers reuse their array; bytes of the previous input not read
     * yet stay in front of them.
     */
    public void setInput(byte[] data, int offset, int length) {
        // Example: 3 unread bytes and 10 new give a 13-byte window, old bytes first.
        byte[] joined = new byte[end - start + length];
        if (start < end) {
            System.arraycopy(window, start, joined, 0, end - start);
        }
        System.arraycopy(data, offset, joined, end - start, length);
        window = joined;
        start = 0;
        end = joined.length;
    }

    public boolean needsInput() {
        return start == end;
    }

    public int peekBits(int n) {
        while (bitCount < n) {
            if (start == end) {
                // Bits already loaded stay put, so a peek after the next setInput goes on from
                // them.
                return -1;
            }
            // New bytes go above the bits held, so the oldest bit stays at bit 0.
            bitBuffer |= (window[start++] & 0xff) << bitCount;
            bitCount += 8;
        }
        return bitBuffer & ((1 << n) - 1);
    }

    public void dropBits(int n) {
        bitBuffer >>>= n;
        bitCount -= n;
    }

    public int availableBits() {
        return bitCount + ((end - start) << 3);
    }

    public void skipToByteBoundary() {
        // Drops the 0 to 7 bits left of a partly read byte.
        dropBits(bitCount & 7);
    }

    /**
     * Whole bytes left; only meaningful on a byte boundary.
     */
    public int available() {
        // Held bits count as whole bytes: 16 held bits plus 5 bytes in the window give 7.
        return (end - start) + (bitCount >> 3);
    }

    /**
     * Copies whole bytes, first those already loaded as bits; call on a byte boundary.
     */
    public int read(byte[] output, int offset, int length) {
        int count = 0;
        // Bytes already loaded into bitBuffer go out first, so none are lost or reordered.
        while (bitCount >= 8 && length > 0) {
            output[offset++] = (byte) bitBuffer;
            dropBits(8);
            length--;
            count++;
        }
        int n = Math.min(length, end - start);
        System.arraycopy(window, start, output, offset, n);
        start += n;
        return count + n;
    }

    /**
     * Hands back up to n unread bytes (after the current byte boundary) and consumes them.
     */
    public byte[] takeRemaining(int n) {
        skipToByteBoundary();
        byte[] bytes = new byte[Math.min(n, available())];
        read(bytes, 0, bytes.length);
        return bytes;
    }
}
