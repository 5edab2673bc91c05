package BriroLor;

/**
 * Carves one buffer into blocks of 12-byte cells and keeps a free list per bin. New blocks are cut
 * upward from differenz, single cells downward from end, and released blocks can be folded back
 * into the section at reserved.
 */
class BlockAllocator
{
    public BlockAllocator(Workbook book)
    {
        m_owner = book;
    }

    /**
     * The buffer is only dropped when a size was set, so a fresh allocator keeps its null data.
     */
    private void Reset()
    {
        if (m_size > 0)
        {
            // Reset the memory
            m_size = 0;

            if (data != null)
                data = null;
        }
    }

    public static int small = 4;
    public static int medium = 4;
    public static int large = 4;
    /**
     * With four small, medium and large bins this is (131 - 4 - 8 - 12) / 4 = 26 special bins, 38
     * bins in all.
     */
    public static int specials = (131 - (1 * small) - (2 * medium) - (3 * large)) / 4;
    public static int block_unit = 12; // Bytes per cell
    public static int block_bins = small + medium + large + specials;

    private int m_size = 0;
    public short[] binSizes = new short[block_bins];
    /**
     * Maps a cell count minus one to its bin, so every count looked up must lie between 1 and 128.
     */
    public short[] binIndex = new short[128];
    public CharBuffer data;
    private Workbook m_owner;
    public long free;
    public MemoryCursor first;
    public MemoryCursor reserved;
    public MemoryCursor differenz;
    public MemoryCursor end;

    // Free lists, one per bin
    public FreeNode[] blocks = new FreeNode[block_bins];

    private long ByteOffset(int bins)
    {
        // Bytes for a number of cells, 4 + 8 = 12 per cell: 3 cells give 36 bytes.
        return (0xffffffffL & ((4 * bins) + (8 * bins)));
    }

    // Split a block of bin fromBin: the part of toBin's size stays at pos,
    // the remainder is given back to the bins
    private void SplitBlock(MemoryCursor pos, int fromBin, int toBin)
    {
        // rem must be at least one, so fromBin has to hold more cells than toBin; equal sizes
        // would index binIndex at -1.
        int rem = binSizes[fromBin] - binSizes[toBin];
        int next = binIndex[rem - 1];
        MemoryCursor nback = pos.copy();
        // The remainder starts right after the part that stays, toBin's size in bytes past pos.
        nback.setOffset((int)(pos.getOffset() + ByteOffset(binSizes[toBin])));

        // Remainder doesn't fit its bin exactly: put the next smaller chunk in there
        if (binSizes[next] != rem)
        {
            int offset = binSizes[next - 1];
            (blocks[next - 1]).add(nback, offset);
            int val = (int)ByteOffset(offset);
            nback.move(val);
            rem -= offset;
            next = binIndex[rem - 1];
        }

        // Place whatever is left over in the nearest fit
        (blocks[next]).add(nback, rem);
    }

    /**
     * Bytes in use: the buffer size less the uncut gap between differenz and end, less the
     * reserved section, less every block held in a free list.
     */
    public long ByteReserved()
    {
        long availBytes = 0;

        // 1) The memory less the part between the end cursor and the allocation cursor
        //    and the part between the owner's cursor and the reserved cursor.

        availBytes = ((m_size) - (end.offset - differenz.offset)) - (reserved.offset - m_owner.startCursor.offset);

        // 2) Take away the blocks held in the free lists of each bin.

        for (long ix = 0; ix < block_bins; ix++)
        {
            availBytes -= ((block_unit * binSizes[(int)ix]) * blocks[(int)ix].getCount());
        }
        return (availBytes);
    }

    // Compress the memory: join neighbouring free blocks and hand them back to the bins

    private void verdichten()
    {
        // Start the anchor
        RecordCursor currentEntry = data.firstRecord();

        // Clears the uncut part between differenz and end before the walk.
        if (this.differenz.getOffset() != this.end.getOffset())
        {
            this.differenz.fill('\0');
        }

        // Allocate from the bins the recovered entries
        RecordCursor lastFilled = new RecordCursor(currentEntry.buffer, currentEntry.offset);

        // The chain starts empty; each joined block is linked after the previous one so the second
        // pass walks them in order.
        lastFilled.linkNode((FreeNode)null);

        // Go through the bins, join every free block with the free blocks that follow it
        // and chain the joined blocks into a single list.
        for (int block = 0; block < block_bins; block++)
        {
            while (blocks[block].hasBlocks())
            {
                RecordCursor entry = MemoryCursor.toRecord(blocks[block].pop());

                // Skip empty entries
                if (entry.getValue() == 0)
                    continue;

                int dwStart = entry.offset;

                do
                {
                    // Is the next member free space?
                    RecordCursor entry2 = new RecordCursor(entry.buffer, (int)(dwStart + (entry.getValue() * 12L)));

                    // A following block whose low 16 count bits are all set is free. continue
                    // re-tests the always-true condition, so merging goes on until a used block
                    // follows.
                    if ((entry2.getCount() & 0xFFFF) == 0xFFFF)
                    {
                        // Yes the length is extended by the next segment length
                        entry.setValue(entry.getValue() + entry2.getValue());
                        // The next segment is now empty
                        entry2.setValue(0L);
                        continue;
                    }
                    else
                    {
                        break;
                    }
                } while (true);

                // Write the block
                lastFilled.linkNode(entry);

                lastFilled = new RecordCursor(entry.buffer, entry.offset);
            }
        }

        // Walk the chained blocks and give them back to the bins
        while (currentEntry.hasBlocks())
        {
            RecordCursor entry = MemoryCursor.toRecord(currentEntry.next());
            int cells = (int)entry.getValue();

            if (cells == 0)
                continue;

            // Blocks bigger than the largest bin go in chunks of 128 cells
            while (cells > 128)
            {
                blocks[block_bins - 1].add(RecordCursor.toPointer(entry), 128);
                cells -= 128;
                entry = new RecordCursor(entry.buffer, entry.advance(128));
            }

            // binIndex only covers 1 to 128 cells, which is why longer runs were cut into 128-cell
            // chunks above.
            int bin = binIndex[cells - 1];

            // The block doesn't fit its bin exactly: give the tail to another list
            if (binSizes[bin] != cells)
            {
                bin--;
                int rem = cells - binSizes[bin];
                RecordCursor tail = new RecordCursor(entry.buffer, entry.offset);
                tail.advance(cells - rem);
                blocks[rem - 1].add(FreeNode.fromRecord(tail), rem);
            }

            blocks[bin].add(FreeNode.fromRecord(entry), binSizes[bin]);
        }

        // The next compaction happens only after FindFreeBlock has counted this down to zero by
        // falling through to the reserved section 8192 times.
        free = 8192;
    }

    /**
     * Must run after reserveMemory, as it needs first, data and m_size. For 1 MB the reserved
     * cursor sits ((1048576 / 8) / 12) * 7 = 76454 cells, 917448 bytes, below end.
     */
    public void Initialize()
    {
        // Create block bins
        for (int ix = 0; ix < blocks.length; ix++)
        {
            blocks[ix] = new FreeNode();
        }

        // Create the cursors
        m_owner.startCursor = first.copy();
        end = new MemoryCursor(data, first.getOffset() + m_size);
        long dwIx = ((m_size / 8) / block_unit) * 7;
        int dwFree = (int)(dwIx * block_unit);
        reserved = new MemoryCursor(data, end.getOffset() - dwFree);
        differenz = reserved.copy();
        // Zero makes the first FindFreeBlock compact before it searches.
        free = 0;
    }

    public boolean reserveMemory(int mb)
    {
        // 1 gives 1048576 bytes; mb has to stay below 2048 for the shifted size to fit an int.
        mb = mb << 20;     // mega byte

        // Same size as before return success
        if (m_size == mb)
            return (true);

        // Reset the memory before initializing the size
        Reset();

        // A different size drops the old buffer, so the cursors and bins must be rebuilt by
        // Initialize.
        data = new CharBuffer(mb);
        first = new MemoryCursor(data, CharBuffer.baseOffset);
        m_size = mb;

        return (true);
    }

    // Find a block for the bin: after a compaction when it is due, else by splitting
    // a block of a bigger bin or by taking it from the reserved area
    private MemoryCursor FindFreeBlock(int bin)
    {
        int first_bin = bin;
        int freeIndex = bin;

        if (free == 0)
        {
            verdichten();

            if ((blocks[freeIndex]).hasBlocks())
            {
                MemoryCursor entry = (blocks[freeIndex]).pop();
                return (entry);
            }
        }

        // Searches ever bigger bins; past the last bin the block is taken from below the reserved
        // cursor, or null is returned when that section is too small.
        do
        {
            if (++bin == block_bins)
            {
                free = free - 1;

                int diff = (int)ByteOffset(binSizes[first_bin]);
                int ix = this.reserved.getOffset() - this.m_owner.startCursor.getOffset();

                // The reserved section must stay strictly larger than the block, measured from the
                // owner's start cursor.
                if (ix > diff)
                {
                    this.reserved.move(-(diff));
                    MemoryCursor bd = (this.reserved.copy());
                    return (bd);
                }

                return (null);
            }
        }
        while (!(blocks[bin]).hasBlocks());

        MemoryCursor entry2 = (blocks[bin]).pop();
        // The bigger block is cut down: its tail goes back to the bins and its head is returned.
        SplitBlock(entry2, bin, first_bin);
        return (entry2);
    }

    // Allocate a block for the given number of cells
    public MemoryCursor allocateFromBin(int cells)
    {
        // The local bin index
        int bin = 0;

        // cells must lie between 1 and 128.
        bin = binIndex[cells - 1];

        // Reuse a free block of the bin if there is one
        if (blocks[bin].hasBlocks())
        {
            return (blocks[bin].pop());
        }
        else
        {
            // Else cut the block from the unused memory
            MemoryCursor ri = differenz.copy();

            // Moving first and checking after lets a block end exactly at end; on overflow the
            // move is undone before the search.
            this.differenz.move((int)ByteOffset(binSizes[bin]));

            // Check if there is enough left
            if (differenz.getOffset() <= end.getOffset())
            {
                return (ri);
            }
            else
            {
                this.differenz.move((int)-ByteOffset(binSizes[bin]));

                return (FindFreeBlock(bin));
            }
        }
    }

    // Allocate a single cell block, taken from the end of the memory while the
    // unused memory lasts, then from the first bin.
    public MemoryCursor allocateFirstBin()
    {
        // Single cells come downward from end until it meets differenz, the upward cut point, so
        // the two never overlap.
        if (end.getOffset() != differenz.getOffset())
        {
            end.move(-block_unit);
            return (end.copy());
        }
        else
        {
            if (blocks[0].hasBlocks())
            {
                return (blocks[0].pop());
            }
            return (FindFreeBlock(0));
        }
    }

    /**
     * count must be at least one, since the loop copies a cell before it tests.
     */
    private void CopyBlock(MemoryCursor destination, MemoryCursor source, int count)
    {
        CharBuffer src = source.buffer;
        int d = destination.offset;
        int s = source.offset;
        int loops = count;

        do
        {
            // Three values per cell
            src.write(d + 0, src.read(s + 0));
            src.write(d + 4, src.read(s + 4));
            src.write(d + 8, src.read(s + 8));
            d += 12;
            s += 12;
        }
        while (--loops != 0);
    }

    // Move the block to a block one cell bigger.
    public MemoryCursor mergeWithNext(MemoryCursor position, int bin)
    {
        // bin is a cell count here; when bin and bin + 1 cells share a bin the block already has
        // room.
        int ix = binIndex[bin - 1];

        // No merging required on same size
        if (ix == binIndex[bin])
            return (position);

        // Get next array
        MemoryCursor newAddress = allocateFromBin(bin + 1);

        // Copy data over
        if (newAddress != null)
        {
            // The old block is freed only after the copy and only when a new one was found; on a
            // null return it stays in place.
            CopyBlock(newAddress, position, bin);
            (blocks[ix]).add(position, bin);
        }

        // Return the new address
        return (newAddress);
    }

    // MergeBins
    //
    // Move a block of bin size bin into a block of size ix: into a free block
    // of that bin if there is one, else by splitting the block itself.
    public MemoryCursor mergeBins(MemoryCursor position, int bin, int ix)
    {
        // bin and ix are cell counts; the split path needs ix's bin to be smaller than bin's.
        int start = binIndex[bin - 1];
        int merge = binIndex[ix - 1];

        // No need to merge anything
        if (start == merge)
            return (position);

        if (blocks[merge].hasBlocks())
        {
            MemoryCursor entry = (blocks[merge].pop());

            CopyBlock(entry, position, ix);
            (blocks[start]).add(position, binSizes[start]);
            return (entry);
        }
        else
        {
            SplitBlock(position, start, merge);
            return (position);
        }
    }

    // Release the cursor to one of the bins
    public void releaseToBin(MemoryCursor position, int bin)
    {
        // The parameter is a cell count, turned here into its bin index.
        bin = binIndex[bin - 1];
        (blocks[bin]).add(position, binSizes[bin]);
    }

    // If the position borders the reserved section give it back to it else
    // release it as a block to the low bin.
    public void releaseBlock(MemoryCursor position)
    {
        // Only a cell lying at the reserved cursor grows the reserved section; any other goes to
        // bin 0.
        if (position.offset != this.reserved.offset)
        {
            (blocks[0]).add(position, 1);
            return;
        }
        else
        {
            // Sets all bits of the cell's first value before the reserved cursor moves over it.
            position.buffer.write(position.offset, 4294967295L);
            this.reserved.move(block_unit);
        }
    }

    // Give the free blocks that border the reserved section back to it
    // and drop them from the free lists of their bins.
    public void rebuildFreeLists()
    {
        // Two passes: first the reserved cursor swallows each free block lying at it and zeroes
        // its count, then the zeroed nodes are unlinked from their bins' lists.
        int dwCount = block_bins;

        // Removals per bin
        int[] dwBins = new int[dwCount];

        FreeNode list0;

        // A block counts as free when the low 16 bits of its count are all set.
        while (((list0 = MemoryCursor.toNode(this.reserved.copy())).getCount() & 0xffff) == 0xffff)
        {
            RecordCursor ent = MemoryCursor.toRecord(FreeNode.fromNode(list0));

            RecordCursor last = new RecordCursor(ent.buffer, ent.offset);
            // Advance past the free block
            last.advance((int)last.getValue());

            // Move the reserved cursor over the free block
            this.reserved.setOffset(last.offset);

            // Keep at which bin this block is listed
            dwBins[binIndex[(int)(ent.getValue() - 1)]]++;

            // mark the block as empty
            ent.setCount(0L);
        }

        for (int ix = 0; ix < dwCount; ix++)
        {
            FreeNode list = blocks[ix];

            while (dwBins[ix] != 0)
            {
                // Unlink the emptied nodes that follow
                do
                {
                    // The removals counted above say how many zeroed nodes to take out; a bin's
                    // walk stops once all are unlinked.
                    if (list.getNext().getCount() == 0)
                    {
                        list.unlink();
                        blocks[ix].setCount(blocks[ix].getCount() - 1);
                        dwBins[ix]--;

                        if (dwBins[ix] == 0)
                            break;

                        continue;
                    }
                    break;
                }
                while (true);


                // Advance to the next node
                list = list.getNext();
            }
        }
    }

    // Move a block into the head block of its bin's free list when that lies
    // at or before it, so that used blocks gather towards the reserved section.
    public MemoryCursor shrinkBlock(MemoryCursor position, int bin)
    {
        int ix = binIndex[bin - 1];

        // A block more than 16384 bytes past the reserved cursor, or lying past the head of its
        // bin's list, stays where it is.
        if (((position.offset > (this.reserved.offset + 16384))) || (position.offset > blocks[ix].getNext().offset))
        {
            return (position);
        }

        // Allocate the head block of the bin
        MemoryCursor newAddress = blocks[ix].pop();

        // Copy the stream data from the old one to the new
        CopyBlock(newAddress, position, bin);

        int bins = binSizes[ix];

        // If the space does not border the reserved section then release it to the bin
        if (position.offset != (this.reserved.offset))
        {
            (blocks[ix]).add(position, bins);
        }
        // Else give it back to the reserved section
        else
        {
            // The freed space borders the reserved cursor, so the cursor moves up over it instead
            // of listing it.
            this.reserved.move((int)ByteOffset(bins));
        }

        // Return the new address
        return (newAddress);
    }
}
