package BriroLor;

/**
 * Owner of a BlockAllocator: startCursor marks the start of its text area, below which the
 * allocator's reserve may not grow.
 */
class Workbook {
    public MemoryCursor startCursor;
}
