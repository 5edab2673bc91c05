package BriroLor;

/**
 * Heap of a PPMd sub-allocator: a byte array read and written in 4-byte little-endian words, with
 * one reserved record in front of the usable area that serves as a scratch list head.
 */
class CharWindow {
    public static final int HEADER_RESERVED = 12;

    private byte[] heap;

    public CharWindow(int size) {
        // The reserved record is added to size, so usable offsets start at HEADER_RESERVED.
        heap = new byte[HEADER_RESERVED + size];
    }

    public long readWord(int offset) {
        // Each byte is masked before the shift so the sign does not spread. The result fits in 32
        // unsigned bits.
        return (heap[offset] & 0xffL) | (heap[offset + 1] & 0xffL) << 8 | (heap[offset + 2] & 0xffL) << 16
                | (heap[offset + 3] & 0xffL) << 24;
    }

    public void writeWord(int offset, long value) {
        // Only the low 32 bits of the value are kept.
        heap[offset] = (byte) value;
        heap[offset + 1] = (byte) (value >> 8);
        heap[offset + 2] = (byte) (value >> 16);
        heap[offset + 3] = (byte) (value >> 24);
    }

    public long readLong(int offset) {
        return readWord(offset);
    }

    public void writeLong(int offset, long value) {
        writeWord(offset, value);
    }

    public int readByte(int offset) {
        // Returned unsigned, from 0 to 255.
        return heap[offset] & 0xff;
    }

    public void writeByte(int offset, int value) {
        heap[offset] = (byte) value;
    }

    /**
     * The list head kept in the reserved record, used while free blocks are gathered.
     */
    public PersistentListNode freeList() {
        // Returns a new node on each call, always over offset 0.
        return new PersistentListNode(this, 0);
    }
}
