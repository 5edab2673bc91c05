package BriroLor;

/**
 * Node of a free-block list. In the heap a free block holds a stamp (0xFFFFFFFF) at 0, the next
 * link at 4 and its size in 12-byte units at 8; a list head without a buffer keeps its block
 * count and first link in fields.
 */
class FreeNode {
    public CharBuffer buffer;
    public int offset;

    private long count;
    private FreeNode next;

    public FreeNode(CharBuffer buffer, int offset) {
        this.buffer = buffer;
        this.offset = offset;
    }

    public FreeNode() {
        // A head node: its buffer stays null, so count and next live in the fields.
        offset = -1;
    }

    public long getCount() {
        return buffer == null ? count : buffer.readLong(offset);
    }

    public void setCount(long count) {
        if (buffer == null) {
            this.count = count;
        } else {
            buffer.writeLong(offset, count);
        }
    }

    /**
     * Returns the next node, or null when the link is 0.
     */
    public FreeNode getNext() {
        if (buffer == null) {
            return next;
        }
        // The link is stored as a long but holds an int offset. 0 ends the list, so a block at
        // offset 0 cannot be linked.
        int link = (int) buffer.readLong(offset + 4);
        return link == 0 ? null : new FreeNode(buffer, link);
    }

    public void linkNode(FreeNode node) {
        if (buffer == null) {
            next = node;
        } else {
            buffer.writeLong(offset + 4, node == null ? 0 : node.offset);
        }
    }

    public boolean hasBlocks() {
        return getNext() != null;
    }

    /**
     * Takes the following node out of the list.
     */
    public void unlink() {
        // Precondition: a following node exists, otherwise getNext() returns null and this throws.
        linkNode(getNext().getNext());
    }

    /**
     * Puts a free block of the given size at the front of this list.
     */
    public void add(MemoryCursor block, int units) {
        FreeNode node = MemoryCursor.toNode(block);
        node.linkNode(getNext());
        // In a buffer node the slot at 0 holds the free stamp, not a count.
        node.setCount(0xFFFFFFFFL);
        // The size is in 12-byte units, so a 36-byte block is stored as 3.
        block.buffer.writeLong(block.offset + 8, units);
        linkNode(node);
        setCount(getCount() + 1);
    }

    public MemoryCursor pop() {
        // Precondition: hasBlocks() is true.
        FreeNode node = getNext();
        unlink();
        setCount(getCount() - 1);
        return fromNode(node);
    }

    public static MemoryCursor fromNode(FreeNode node) {
        return new MemoryCursor(node.buffer, node.offset);
    }

    public static MemoryCursor fromRecord(RecordCursor record) {
        return new MemoryCursor(record.buffer, record.offset);
    }
}
