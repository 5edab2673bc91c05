package BriroLor;

/**
 * <p>Manages the free space of a buffer as a set of free lists, one for each size
 * class.&nbsp; Sizes are counted in records of {@link #recordSize} bytes.</p>
 *
 * <p>Space is taken from the free list of the matching size class, from the region
 * between <tt>head</tt> and <tt>top</tt>, or from the reserve below <tt>reserve</tt>.
 * When a search fails often enough the free lists are rebuilt, merging adjacent free
 * blocks.</p>
 */
class FreeBlockAllocator {
    /**
     * Number of failed searches left before the free lists are rebuilt; a rebuild
     * happens when this is zero.
     */
    public long phase;

    /**
     * Number of size classes in the first group.
     */
    public static int unitA = 4;

    /**
     * Number of size classes in the second group.
     */
    public static int unitB = 4;

    /**
     * Number of size classes in the third group.
     */
    public static int unitC = 4;

    /**
     * Number of size classes in the last group.
     */
    public static int unitD = (131 - (1 * unitA) - (2 * unitB) - (3 * unitC)) / 4;

    /**
     * Number of bytes of one record.
     */
    public static int recordSize = 12;

    /**
     * Number of size classes.
     */
    public static int symbolCount = unitA + unitB + unitC + unitD;

    /**
     * Size of the buffer in bytes.
     */
    private int bufferSize = 0;

    /**
     * Allocation size in records for each size class.
     */
    public short[] lengths = new short[symbolCount];

    /**
     * Lookup table that translates an allocation size in records, minus one, to its
     * size class index.
     */
    public short[] indexTable = new short[128];

    /**
     * The backing buffer.
     */
    public CharWindow buffer;

    /**
     * Start of the usable area of the buffer.
     */
    public BlockRef base;

    /**
     * Lower end of the unused region, current allocation point and upper end of the
     * buffer.
     */
    public BlockRef reserve, head, top;

    /**
     * The free list for each size class.
     */
    public PersistentListNode[] buckets = new PersistentListNode[symbolCount];

    private Workspace owner;

    /**
     * initialize() sets owner.allocBase, and the reserve may never grow down past it.
     */
    public FreeBlockAllocator(Workspace owner)
    {
        this.owner = owner;
    }

    /**
     * Clear to force reallocation.
     */
    private void reset()
    {
        // Only drops the buffer; the next allocate() call creates a new one.
        if (bufferSize > 0)
        {
            bufferSize = 0;

            if (buffer != null)
                buffer = null;
        }
    }

    /**
     * Computes the byte offset corresponding to the same offset in allocation units.
     *
     * @param    recordCount     The number of unit-size blocks of {@link #recordSize}.
     *
     * @return   The equivalent byte offset.
     */
    private long byteOffset(int recordCount)
    {
        // use long to force promotion to treat int as unsigned properly
        return (8 * recordCount + 4 * recordCount) & 0x00000000ffffffffL;
    }

    /**
     * Splits the records of the given block that lie beyond the smaller size class and
     * returns them to the free lists.
     *
     * @param    block           The block to be split.
     * @param    blockSize       The size class index of the block.
     * @param    recordSize      The size class index to keep.&nbsp; Must be less than
     *                           <tt>blockSize</tt>.
     */
    private void moveRange(BlockRef block, int blockSize, int recordSize)
    {
        // Records left over after keeping the smaller class. For example, lengths 6 and 2 leave 4.
        int residualSize = lengths[blockSize] - lengths[recordSize];

        // move the tail of the block to the target sublist
        BlockRef tail = block.duplicate();
        // The tail starts right after the kept records: keeping 2 records puts it 24 bytes in.
        tail.setPosition((int)(block.position() + byteOffset(lengths[recordSize])));

        int tableIndex;

        // the residual does not fit one class exactly: split off the next smaller class
        if (lengths[tableIndex = indexTable[residualSize - 1]] != residualSize)
        {
            // The class found for the residual has a different length. A block of the preceding
            // class is pushed first, and the remainder is filed by its own size.
            short splitSize = lengths[--tableIndex];

            buckets[tableIndex].push(tail, splitSize);

            tail.advance((int)byteOffset(splitSize));
            residualSize -= splitSize;
        }

        buckets[indexTable[residualSize - 1]].push(tail, residualSize);
    }

    /**
     * Measures the available space in bytes by walking the free lists.
     *
     * @return   The number of free bytes.
     */
    public long computeSize()
    {
        long countedRecords = bufferSize - (top.offset - head.offset) - (reserve.offset - owner.allocBase.offset);

        for (long tableIndex = 0; tableIndex < symbolCount; tableIndex++)
            countedRecords -= (recordSize * lengths[(int)tableIndex] * buckets[(int)tableIndex].getValue());

        return countedRecords;
    }

    /**
     * Rebuilds every free list by collecting all of the free blocks, merging adjacent
     * free blocks and adding them back to the free lists by size.
     */
    private void rebuildBuckets()
    {
        PersistentListNode erasing = buffer.freeList();

        if (head.position() != top.position())
            head.putChar('\0');

        // erasingEnd is the tail of the collecting list. It starts at the list head with no
        // successor.
        PersistentListNode erasingEnd = new BlockNode(erasing.store, erasing.address);
        erasingEnd.setNext(null);

        // collect every free block into one list
        for (int bucketIndex = 0; bucketIndex < symbolCount; bucketIndex++)
        {
            while (buckets[bucketIndex].hasNext())
            {
                BlockNode block = BlockRef.toNode(buckets[bucketIndex].pop());

                // A zero count marks a block already absorbed by an earlier merge.
                if (block.recordCount() == 0)
                    continue;

                int address = block.address;

                // merge any free blocks that directly follow this one
                while (true)
                {
                    // Records are 12 bytes each, so the neighbour starts recordCount * 12 bytes
                    // further on.
                    int nextAddress = (int)(address + block.recordCount() * 12);
                    BlockNode scanning = new BlockNode(block.store, nextAddress);

                    // A following record whose low 16 bits are all ones counts as free. Its
                    // records are absorbed and its count is zeroed, so it is skipped when popped
                    // later.
                    if ((scanning.getValue() & 65535) != 65535)
                        break;

                    block.setRecordCount(block.recordCount() + scanning.recordCount());
                    scanning.setRecordCount(0L);
                }

                erasingEnd.insertAfter(block);
                erasingEnd = new BlockNode(block.store, block.address);
            }
        }

        // redistribute the collected blocks
        while (erasing.hasNext())
        {
            BlockNode chunk = BlockRef.toNode(erasing.pop());
            int segmentSize = (int)chunk.recordCount();

            if (segmentSize == 0)
                continue;

            // split it up so each piece is no larger than the largest size class
            while (segmentSize > 128)
            {
                // Relies on the last size class holding exactly 128 records.
                buckets[symbolCount - 1].push(BlockNode.refOf(chunk), 128);
                segmentSize -= 128;

                chunk = new BlockNode(chunk.store, chunk.skip(128));
            }

            int bucketIndex;

            // the size does not fit one class exactly: split off the remainder
            if (lengths[bucketIndex = indexTable[segmentSize - 1]] != segmentSize)
            {
                int extraRecords = segmentSize - lengths[--bucketIndex];

                BlockNode newBlock = new BlockNode(chunk.store, chunk.address);
                newBlock.skip(segmentSize - extraRecords);

                buckets[extraRecords - 1].push(PersistentListNode.toReference(newBlock), extraRecords);
            }

            // Whatever remains is filed under its own class.
            buckets[bucketIndex].push(PersistentListNode.toReference(chunk), lengths[bucketIndex]);
        }

        // number of failed searches allowed before the next rebuild
        phase = 8192L;
    }

    /**
     * Creates empty free lists and places <tt>top</tt>, <tt>reserve</tt> and
     * <tt>head</tt> within the buffer.
     */
    public void initialize()
    {
        // Must follow allocate(), which sets base, buffer and bufferSize.
        for (int bucketIndex = 0; bucketIndex < buckets.length; bucketIndex++)
            buckets[bucketIndex] = new PersistentListNode();

        owner.allocBase = base.duplicate();

        top = new BlockRef(buffer, base.position() + bufferSize);

        // seven eighths of the buffer lie below the reserve
        int reserveBytes = recordSize * (bufferSize / 8 / recordSize * 7);
        // For a 1 MB buffer: 12 * (1048576 / 8 / 12 * 7) = 12 * 76454 = 917448 bytes, rounded down
        // to whole records.
        reserve = new BlockRef(buffer, top.position() - reserveBytes);

        head = reserve.duplicate();
        // Phase 0 makes the first failed search in takeFreeBlock rebuild the free lists.
        phase = 0L;
    }

    /**
     * Allocates a buffer of the given number of megabytes.
     *
     * @param    size            New buffer size in MB.
     *
     * @return   Always <code>true</code>.
     */
    public boolean allocate(int size)
    {
        // Converts megabytes to bytes: 4 becomes 4194304. Values of 2048 and above overflow int.
        size <<= 20;

        // The same size keeps the existing buffer and its contents.
        if (bufferSize == size)
            return true;

        reset();

        buffer = new CharWindow(size);

        base = new BlockRef(buffer, CharWindow.HEADER_RESERVED);
        // From here base points into the new buffer, but top, reserve and head still refer to the
        // old one until initialize() runs.
        bufferSize = size;
        return true;
    }

    /**
     * Takes a block of the given size class from a larger free list, splitting it, or
     * from the reserve.
     *
     * @param    blocks          Size class index of the block.
     *
     * @return   The block or <code>null</code> if there is no room.
     */
    private BlockRef takeFreeBlock(int blocks)
    {
        int size = blocks;

        // The rebuild runs only when the countdown reaches zero. Because phase starts at 0, the
        // first call always rebuilds.
        if (phase == 0)
        {
            rebuildBuckets();

            if (buckets[size].hasNext())
                return buckets[size].pop();
        }

        // look in the larger free lists
        while (++size != symbolCount)
        {
            if (buckets[size].hasNext())
            {
                BlockRef allocated = buckets[size].pop();

                // The popped block belongs to a larger class; moveRange returns its excess records
                // to the free lists.
                moveRange(allocated, size, blocks);
                return allocated;
            }
        }

        // Each search that finds no free block counts down toward the next rebuild.
        --phase;

        int demandSize = (int)byteOffset(lengths[blocks]);

        // take it from the reserve if there is room
        if (reserve.position() - owner.allocBase.position() > demandSize)
        {
            // The reserve grows downward toward allocBase. There must be strictly more room than
            // demanded.
            reserve.advance(-demandSize);
            return reserve.duplicate();
        }

        return null;
    }

    /**
     * Returns a free block for the given number of records.
     *
     * @param    blocks          The desired allocation size in records.
     *
     * @return   The block or <code>null</code> if there was insufficient space.
     */
    public BlockRef takeBlock(int blocks)
    {
        // blocks must be between 1 and 128. The class chosen may hold more records than asked for.
        int size = indexTable[blocks - 1];
        PersistentListNode bucket = buckets[size];

        if (bucket.hasNext())
            return bucket.pop();

        BlockRef onePage = head.duplicate();

        // Otherwise the block is carved from head. If that passes top, the advance is undone and
        // the search falls back to the free lists and the reserve.
        head.advance((int)byteOffset(lengths[size]));

        if (head.position() > top.position())
        {
            head.advance((int)-byteOffset(lengths[size]));
            return takeFreeBlock(size);
        }
        else
            return onePage;
    }

    /**
     * Takes a block of the smallest size class, first from the top of the buffer.
     *
     * @return   A block or <code>null</code> if there was insufficient space.
     */
    public BlockRef takeSmallest()
    {
        // Smallest blocks are carved downward from top while the head..top region is non-empty,
        // whereas takeBlock carves upward from head.
        if (top.position() != head.position())
        {
            top.advance(-recordSize);
            return top.duplicate();
        }
        else if (buckets[0].hasNext())
            return buckets[0].pop();
        else
            return takeFreeBlock(0);
    }

    /**
     * Here recordSize is a record count that hides the field. Both blocks are read and written
     * through original's buffer.
     */
    private void copyRecords(BlockRef target, BlockRef original, int recordSize)
    {
        // copy three 4-byte words per record
        CharWindow buffer = original.store;
        int to = target.offset;
        int from = original.offset;

        // The body runs before the count is checked, so recordSize must be at least 1.
        do
        {
            buffer.writeWord(to +  0, buffer.readWord(from +  0));
            buffer.writeWord(to +  4, buffer.readWord(from +  4));
            buffer.writeWord(to +  8, buffer.readWord(from +  8));

            to += 12;
            from += 12;
        }
        while (--recordSize != 0);
    }

    /**
     * Enlarges the given block by one record.&nbsp; If the larger size still falls in
     * the same size class the original block is returned, otherwise the records are
     * copied to a new block and the original one is freed.
     *
     * @param    block           The block to be enlarged.
     * @param    blocks          The block's size in records.
     *
     * @return   The expanded block, the original one, or <code>null</code> if no
     *           block could be allocated.
     */
    public BlockRef extendBlock(BlockRef block, int blocks)
    {
        short size = indexTable[blocks - 1];

        // If blocks and blocks + 1 fall in the same class, the block already has room.
        if (size == indexTable[blocks - 1 + 1])
            return block;

        BlockRef extension = takeBlock(blocks + 1);

        // On null the original block is left untouched and stays with the caller.
        if (extension != null)
        {
            copyRecords(extension, block, blocks);
            buckets[size].push(block, blocks);
        }

        return extension;
    }

    /**
     * <p>Moves the given block to another size class.&nbsp; If a free block of the
     * target class is available the records are copied there and the original block is
     * freed; otherwise the original block is split and its residual returned to the
     * free lists.</p>
     *
     * @param    block           The block to be resized.
     * @param    blocks0         The block's original size in records.
     * @param    blocks1         The block's target size in records.
     *
     * @return   The resized block or the original one.
     */
    public BlockRef mergeBlocks(BlockRef block, int blocks0, int blocks1)
    {
        short size0 = indexTable[blocks0 - 1];
        short size1 = indexTable[blocks1 - 1];

        // Resizing within one class needs no move.
        if (size0 == size1)
            return block;

        if (buckets[size1].hasNext())
        {
            BlockRef extension = buckets[size1].pop();

            // Copies blocks1 records into the free block; the old block returns to its own class.
            copyRecords(extension, block, blocks1);
            buckets[size0].push(block, lengths[size0]);

            return extension;
        }

        // No free block of the target class exists, so the block is split in place. moveRange
        // requires size1 to be less than size0.
        moveRange(block, size0, size1);
        return block;
    }

    /**
     * Releases the block back to the free lists.
     */
    public void releaseBlock(BlockRef block, int blocks)
    {
        short size = indexTable[blocks - 1];

        buckets[size].push(block, lengths[size]);
    }

    /**
     * Releases a single-record block.&nbsp; A block at the reserve pointer is given
     * back to the reserve instead.
     *
     * @param    block           The block to release.
     */
    public void releaseBlockAt(BlockRef block)
    {
        // A block lying exactly at the reserve pointer grows the reserve by one record instead of
        // entering the free list.
        if (block.offset != reserve.offset)
            buckets[0].push(block, 1);
        else
        {
            // mark the record as free
            block.store.writeWord(block.offset, 0xffffffffL);

            reserve.advance(recordSize);
        }
    }

    /**
     * <p>Gives free blocks lying directly at the reserve pointer back to the reserve
     * and removes them from their free lists.</p>
     */
    public void compact()
    {
        int[] recycleCounters = new int[symbolCount];
        PersistentListNode visiting;

        // Walks upward from the reserve while the record there has all ones in its low 16 bits,
        // handing each such block back to the reserve.
        while (((visiting = BlockRef.toListNode(reserve.duplicate())).getValue() & 65535) == 65535)
        {
            BlockNode node = BlockRef.toNode(PersistentListNode.toReference(visiting));
            BlockNode next = new BlockNode(node.store, node.address);

            next.skip((int)next.recordCount());
            reserve.setPosition(next.address);

            // Counts, per class, how many list entries must be removed below.
            recycleCounters[indexTable[(int)(node.recordCount() - 1)]]++;

            // A zero value marks the list entry for removal in the loop below.
            node.setValue(0L);
        }

        for (int bucket = 0; bucket < symbolCount; bucket++)
        {
            PersistentListNode current = buckets[bucket];

            // Each list is scanned only until as many zeroed entries as were counted have been
            // removed.
            while (recycleCounters[bucket] != 0)
            {
                // drop the entries that were cleared above
                while (current.getNext().getValue() == 0)
                {
                    current.removeFirst();
                    buckets[bucket].setValue(buckets[bucket].getValue() - 1);

                    if (--recycleCounters[bucket] == 0)
                        break;
                }

                current = current.getNext();
            }
        }
    }

    /**
     * <p>Moves a block lying near the reserve pointer to a free block of its size
     * class that lies at a lower or equal address.</p>
     *
     * @param    block           The block to be moved.
     * @param    blocks1         The block's size in records.
     *
     * @return   The new block, or the original one if it was not moved.
     */
    public BlockRef tryShrink(BlockRef block, int blocks1)
    {
        short size = indexTable[blocks1 - 1];

        // Moves the block only if it starts at most 16384 bytes past the reserve and no later than
        // the first free block of its class.
        if (block.offset <= reserve.offset + 16 * 1024 && block.offset <= buckets[size].getNext().address)
        {
            BlockRef extension = buckets[size].pop();

            copyRecords(extension, block, blocks1);

            int blockSize = lengths[size];

            // A block at the reserve pointer returns its space to the reserve rather than to a
            // free list.
            if (block.offset != reserve.offset)
                buckets[size].push(block, blockSize);
            else
                // give the space back to the reserve
                reserve.advance((int)byteOffset(blockSize));

            return extension;
        }
        else
            return block;
    }
}
