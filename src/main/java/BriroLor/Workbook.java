package BriroLor;

/**
 * Owner of a BlockAllocator: startCursor is its text pointer, where the next symbol of the text
 * area is written; the allocator's reserve may not grow down past it.
 */
class Workbook {
    public MemoryCursor startCursor;
}
