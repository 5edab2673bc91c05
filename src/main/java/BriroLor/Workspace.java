package BriroLor;

/**
 * Owner of a FreeBlockAllocator: allocBase is its text pointer, where the next symbol of the text
 * area is written; the allocator's reserve may not grow down past it.
 */
class Workspace {
    public BlockRef allocBase;
}
