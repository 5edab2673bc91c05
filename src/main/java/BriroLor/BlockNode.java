package BriroLor;

/**
 * A free block seen as a list node: stamp (0xFFFFFFFF when free) and next link from
 * PersistentListNode, and its size in 12-byte records at offset 8.
 */
class BlockNode extends PersistentListNode {

    public BlockNode(CharWindow store, int address) {
        super(store, address);
    }

    /**
     * A word at offset 8, after the stamp and the next link.
     */
    public long recordCount() {
        return store.readWord(address + 8);
    }

    public void setRecordCount(long count) {
        store.writeWord(address + 8, count);
    }

    /**
     * Moves over the given number of records and returns the new address.
     */
    public int skip(int records) {
        // Records are 12 bytes, so 3 records move the address 36 bytes; this node itself moves.
        address += records * 12;
        return address;
    }

    public static BlockRef refOf(BlockNode node) {
        return new BlockRef(node.store, node.address);
    }
}
