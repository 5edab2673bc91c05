package BriroLor;

/**
 * Owner of a FreeBlockAllocator: allocBase marks the start of its text area, below which the
 * allocator's reserve may not grow.
 */
class Workspace {
    public BlockRef allocBase;
}
