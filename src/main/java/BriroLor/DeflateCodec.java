/*
 * Compresses data: decode pulls raw bytes through readByte into a two-window buffer, encodeStep
 * turns them into literals or length-distance matches buffered as block symbols, and writeBlock
 * builds Huffman codes for a block and writes it into bits, from which readOutput hands out the
 * result. History, hash chains and buffered symbols persist across decode calls, so input can
 * arrive in pieces; mode decides whether the lookahead is held back, flushed or finished with a
 * final block.
 */
package BriroLor;

/**
 * Deflate compressor (RFC 1951): LZ77 over a 32K window with hash chains, each block written with
 * dynamic Huffman codes. A subclass fills the length and distance tables; only the codes the
 * standard format shares with its 64K variant are used (lengths up to 257, distances up to 32K).
 */
abstract class DeflateCodec extends BaseDecoder {
    private static final int WINDOW = 32768;
    private static final int MIN_MATCH = 3;
    private static final int MAX_MATCH = 257;
    private static final int BLOCK_SYMBOLS = 16384;
    private static final int HASH_SIZE = 1 << 15;
    /**
     * The order in which the format writes the lengths of the code-length code.
     */
    private static final int[] LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    protected int[] lengthBase = new int[29];
    protected int[] lengthExtraBits = new int[29];
    protected int[] distanceBase = new int[32];
    protected int[] distanceExtraBits = new int[32];
    // DeflateEncoder sets these five up too, but this compressor writes its bits through the
    // inherited bits buffer and keeps its state and history in the fields below instead.
    protected int bitBuffer;
    protected int bitCount;
    protected ByteSource source;
    protected SlidingWindow window;
    protected int state;

    // History and lookahead; position is the next byte to encode.
    private byte[] data = new byte[2 * WINDOW];
    private int dataEnd = 0;
    private int position = 0;
    /**
     * Newest position for each three-byte hash, or -1 for none.
     */
    private int[] head = new int[HASH_SIZE];
    /**
     * Next older position with the same hash, indexed by position modulo WINDOW.
     */
    private int[] previous = new int[WINDOW];
    private int maxChain = 128;

    // Symbols of the open block: a literal has distance 0, a match its length and distance.
    private int[] symbolValues = new int[BLOCK_SYMBOLS];
    private int[] symbolDistances = new int[BLOCK_SYMBOLS];
    private int symbolCount = 0;

    protected DeflateCodec() {
        bits = new BitOutputBuffer();
        reset();
        // previous needs no fill, since it is read only for positions that insert has stored.
        java.util.Arrays.fill(head, -1);
    }

    protected abstract void initTables();

    /**
     * Level 0 stores no matches; higher levels search longer hash chains.
     */
    public void setLevel(int level) {
        // The subtraction binds before the shift: level 1 tries 1 candidate, level 4 tries 8,
        // level 9 and above 256.
        maxChain = level <= 0 ? 0 : 1 << Math.min(level, 9) - 1;
    }

    public int decode(byte[] b, int offset, int len) {
        // Modes 1 (finish) and 3 (flush) encode to the last byte instead of keeping a lookahead.
        boolean flushing = mode == 1 || mode == 3;
        do {
            // When data is full, the older half is dropped so the newer window stays reachable as
            // history.
            if (dataEnd == data.length) {
                slide();
            }
            for (int c; dataEnd < data.length && (c = readByte()) >= 0;) {
                data[dataEnd++] = (byte) c;
            }
            // Without flushing, at least MAX_MATCH bytes stay ahead of position so each search can
            // find a full-length match; the rest waits for more input.
            while (dataEnd - position >= MAX_MATCH || flushing && position < dataEnd) {
                encodeStep();
                if (symbolCount == BLOCK_SYMBOLS) {
                    writeBlock(false);
                }
            }
        } while (inputOffset < inputLimit);
        // Finishing writes a final block even if it holds only the end code and flushes the
        // pending bits; mode 2 then marks the stream as ended.
        if (mode == 1) {
            writeBlock(true);
            bits.flushBits();
            mode = 2;
        } else if (mode == 3) {
            if (symbolCount > 0) {
                writeBlock(false);
            }
            mode = 0;
        }
        return readOutput(b, offset, len);
    }

    private void slide() {
        // Position trails dataEnd by less than MAX_MATCH when the buffer fills, so it stays above
        // WINDOW and no byte still to encode is dropped.
        System.arraycopy(data, WINDOW, data, 0, WINDOW);
        dataEnd -= WINDOW;
        position -= WINDOW;
        for (int i = 0; i < HASH_SIZE; i++) {
            // Example: a head of 40000 becomes 7232; one of 20000 pointed into the dropped half
            // and becomes -1.
            head[i] = head[i] >= WINDOW ? head[i] - WINDOW : -1;
        }
        for (int i = 0; i < WINDOW; i++) {
            previous[i] = previous[i] >= WINDOW ? previous[i] - WINDOW : -1;
        }
    }

    private int hashAt(int at) {
        return ((data[at] & 0xff) << 10 ^ (data[at + 1] & 0xff) << 5 ^ (data[at + 2] & 0xff)) & (HASH_SIZE - 1);
    }

    private void insert(int at) {
        // hashAt reads two bytes past at, so the last two bytes of the data are not indexed yet.
        if (at + MIN_MATCH <= dataEnd) {
            int hash = hashAt(at);
            previous[at & (WINDOW - 1)] = head[hash];
            head[hash] = at;
        }
    }

    private void encodeStep() {
        // Starting at 2 means only matches of three or more bytes replace a literal; distance 0
        // means none was found.
        int longest = MIN_MATCH - 1;
        int distance = 0;
        int limit = Math.min(MAX_MATCH, dataEnd - position);
        if (limit >= MIN_MATCH) {
            int candidate = head[hashAt(position)];
            // Stops after maxChain candidates, past the 32K distance limit, or once a match
            // reaches the limit.
            for (int chain = maxChain; candidate >= 0 && chain > 0 && position - candidate <= WINDOW; chain--) {
                int n = 0;
                // A candidate may overlap the bytes being matched; comparing byte by byte makes
                // such repeating matches come out right.
                while (n < limit && data[candidate + n] == data[position + n]) {
                    n++;
                }
                if (n > longest) {
                    longest = n;
                    distance = position - candidate;
                    if (n == limit) {
                        break;
                    }
                }
                int next = previous[candidate & (WINDOW - 1)];
                // A slot reused by a newer position gives next >= candidate, which leads no
                // further back, so the walk ends.
                if (next >= candidate) {
                    break;
                }
                candidate = next;
            }
        }
        if (distance > 0) {
            symbolValues[symbolCount] = longest;
            symbolDistances[symbolCount++] = distance;
            // Each byte a match covers enters the chains, so later matches can start inside it.
            for (int i = 0; i < longest; i++) {
                insert(position++);
            }
        } else {
            symbolValues[symbolCount] = data[position] & 0xff;
            symbolDistances[symbolCount++] = 0;
            insert(position++);
        }
    }

    private static int codeOf(int[] base, int count, int value) {
        int i = count - 1;
        // Returns the highest index whose base is at most value; with bases 3, 4, 5, 6, a value of
        // 5 gives 2.
        while (base[i] > value) {
            i--;
        }
        return i;
    }

    /**
     * Makes sure a code has at least two symbols, as inflaters expect of a complete code.
     */
    private static void useTwoSymbols(HuffmanTable2 tree) {
        int used = 0;
        for (int i = 0; i < tree.counts.length; i++) {
            if (tree.counts[i] != 0) {
                used++;
            }
        }
        // Gives the lowest unused symbols a count of one; a block without matches thus gets
        // distance codes 0 and 1.
        for (int i = 0; used < 2; i++) {
            if (tree.counts[i] == 0) {
                tree.counts[i] = 1;
                used++;
            }
        }
    }

    private void writeBlock(boolean last) {
        HuffmanTable2 literals = new HuffmanTable2(286, 15);
        HuffmanTable2 distances = new HuffmanTable2(30, 15);
        for (int i = 0; i < symbolCount; i++) {
            if (symbolDistances[i] == 0) {
                literals.counts[symbolValues[i]]++;
            } else {
                literals.counts[257 + codeOf(lengthBase, 28, symbolValues[i])]++;
                distances.counts[codeOf(distanceBase, 30, symbolDistances[i])]++;
            }
        }
        // The end-of-block code appears once in each block.
        literals.counts[256]++;
        useTwoSymbols(literals);
        useTwoSymbols(distances);
        literals.decodeAll();
        distances.decodeAll();
        // The header counts literal codes from 257, so codes up to the end code are always sent.
        int literalCount = Math.max(257, literals.usedLength());
        int distanceCount = distances.usedLength();

        // Code lengths of both codes, run-length coded with symbols 16 (repeat previous), 17 and
        // 18 (runs of zeros); each entry is symbol, extra bits and their count.
        byte[] lengths = new byte[literalCount + distanceCount];
        // Both length sequences are run-length coded as one, so a run can cross from literal
        // lengths into distance lengths.
        System.arraycopy(literals.lengths, 0, lengths, 0, literalCount);
        System.arraycopy(distances.lengths, 0, lengths, literalCount, distanceCount);
        int[] runs = new int[lengths.length * 3];
        int runCount = 0;
        HuffmanTable2 lengthCodes = new HuffmanTable2(19, 7);
        for (int i = 0; i < lengths.length;) {
            int value = lengths[i];
            int run = 1;
            while (i + run < lengths.length && lengths[i + run] == value) {
                run++;
            }
            int symbol;
            int extra = 0;
            int extraCount = 0;
            // Example: lengths 8, 8, 8, 8, 8 give symbol 8 for the first, as no equal length
            // precedes it, then 16 with extra 1 for the other four; twenty zeros give 18 with
            // extra 9.
            if (value == 0 && run >= 11) {
                run = Math.min(run, 138);
                symbol = 18;
                extra = run - 11;
                extraCount = 7;
            } else if (value == 0 && run >= 3) {
                symbol = 17;
                extra = run - 3;
                extraCount = 3;
            } else if (value != 0 && i > 0 && lengths[i - 1] == value && run >= 3) {
                run = Math.min(run, 6);
                symbol = 16;
                extra = run - 3;
                extraCount = 2;
            } else {
                run = 1;
                symbol = value;
            }
            runs[runCount++] = symbol;
            runs[runCount++] = extra;
            runs[runCount++] = extraCount;
            lengthCodes.counts[symbol]++;
            i += run;
        }
        useTwoSymbols(lengthCodes);
        lengthCodes.decodeAll();
        int lengthCodeCount = 19;
        // Trailing zero lengths in the written order are dropped, down to the four the header
        // always counts.
        while (lengthCodeCount > 4 && lengthCodes.lengths[LENGTH_ORDER[lengthCodeCount - 1]] == 0) {
            lengthCodeCount--;
        }

        // Codes are emitted into the same bit buffer as the header and the extra bits, which keeps
        // them in order.
        literals.setListener(bits);
        distances.setListener(bits);
        lengthCodes.setListener(bits);
        // Block header: final flag, type 2 for dynamic Huffman codes, then each count less its
        // base.
        bits.putBits(last ? 1 : 0, 1);
        bits.putBits(2, 2);
        bits.putBits(literalCount - 257, 5);
        bits.putBits(distanceCount - 1, 5);
        bits.putBits(lengthCodeCount - 4, 4);
        for (int i = 0; i < lengthCodeCount; i++) {
            // Three bits hold each length because the code-length code is limited to 7-bit codes.
            bits.putBits(lengthCodes.lengths[LENGTH_ORDER[i]], 3);
        }
        for (int i = 0; i < runCount; i += 3) {
            lengthCodes.emit(runs[i]);
            bits.putBits(runs[i + 1], runs[i + 2]);
        }
        for (int i = 0; i < symbolCount; i++) {
            if (symbolDistances[i] == 0) {
                literals.emit(symbolValues[i]);
                continue;
            }
            int length = symbolValues[i];
            int code = codeOf(lengthBase, 28, length);
            literals.emit(257 + code);
            // The extra bits after a length or distance code carry the offset from its base.
            bits.putBits(length - lengthBase[code], lengthExtraBits[code]);
            code = codeOf(distanceBase, 30, symbolDistances[i]);
            distances.emit(code);
            bits.putBits(symbolDistances[i] - distanceBase[code], distanceExtraBits[code]);
        }
        literals.emit(256);
        symbolCount = 0;
    }
}
