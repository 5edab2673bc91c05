package BriroLor;

/**
 * Heap of a PPMd sub-allocator in 4-byte little-endian words. The first record (baseOffset bytes)
 * is reserved as the head of the list that gathers free blocks.
 */
class CharBuffer {
    public static final int baseOffset = 12;

    private byte[] heap;

    public CharBuffer(int size) {
        // The array is bigger than size by the reserved record, so usable offsets start at 12.
        heap = new byte[baseOffset + size];
    }

    public long read(int offset) {
        // Each byte is masked before the shift so its sign bit does not spread. The result is
        // between 0 and 2^32-1.
        return (heap[offset] & 0xffL) | (heap[offset + 1] & 0xffL) << 8 | (heap[offset + 2] & 0xffL) << 16
                | (heap[offset + 3] & 0xffL) << 24;
    }

    public void write(int offset, long value) {
        // Only the low 32 bits of the value are stored.
        heap[offset] = (byte) value;
        heap[offset + 1] = (byte) (value >> 8);
        heap[offset + 2] = (byte) (value >> 16);
        heap[offset + 3] = (byte) (value >> 24);
    }

    public long readLong(int offset) {
        // Reads the same 4-byte word as read.
        return read(offset);
    }

    public void writeLong(int offset, long value) {
        write(offset, value);
    }

    public void writeByte(int offset, int value) {
        heap[offset] = (byte) value;
    }

    public RecordCursor firstRecord() {
        return new RecordCursor(this, 0);
    }
}
