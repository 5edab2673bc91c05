package BriroLor;

/**
 * A byte position in a CharBuffer heap.
 */
class MemoryCursor {
    /**
     * Cursors made by copy share this buffer; only the offset is their own.
     */
    public CharBuffer buffer;
    public int offset;

    public MemoryCursor(CharBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public MemoryCursor copy() {
        return new MemoryCursor(buffer, offset);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void move(int bytes) {
        // bytes may be negative to move back; no bounds are checked here.
        offset += bytes;
    }

    /**
     * Writes one byte; a zero at a block's stamp stops the scan for free neighbours there.
     */
    public void fill(char value) {
        buffer.writeByte(offset, value);
    }

    /**
     * The node and record views start at the same offset of the same buffer.
     */
    public static FreeNode toNode(MemoryCursor cursor) {
        return new FreeNode(cursor.buffer, cursor.offset);
    }

    public static RecordCursor toRecord(MemoryCursor cursor) {
        return new RecordCursor(cursor.buffer, cursor.offset);
    }
}
