package BriroLor;

/**
 * Position of a block in a CharWindow heap, moved in bytes.
 */
class BlockRef {
    public CharWindow store;
    public int offset;

    public BlockRef(CharWindow store, int offset) {
        this.store = store;
        this.offset = offset;
    }

    public int position() {
        return offset;
    }

    public void setPosition(int offset) {
        this.offset = offset;
    }

    public void advance(int bytes) {
        offset += bytes;
    }

    /**
     * A copy with its own offset over the same store.
     */
    public BlockRef duplicate() {
        return new BlockRef(store, offset);
    }

    /**
     * Writes one byte; a zero at a block's stamp stops the scan for free neighbours there.
     */
    public void putChar(char value) {
        store.writeByte(offset, value);
    }

    /**
     * The node starts at the same offset over the same store; later moves of one do not move the
     * other.
     */
    public static BlockNode toNode(BlockRef block) {
        return new BlockNode(block.store, block.offset);
    }

    public static PersistentListNode toListNode(BlockRef block) {
        return new PersistentListNode(block.store, block.offset);
    }
}
