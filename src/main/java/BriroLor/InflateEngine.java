/*
 * Decodes deflate data as a state machine. mode records where decoding stopped, so a step that
 * lacks bits returns false, and the same step is retried after setInput supplies more. inflate
 * alternates between draining decoded bytes out of the window and calling decode. It stops when
 * the output is full, or when neither decoding nor the window can give more. Stored blocks go
 * straight into the window. Fixed and dynamic blocks decode literal and length/distance symbols
 * through two HuffmanTables, and readDynamicHeader builds the dynamic tables, possibly across
 * several calls. After setEndOfInput, running out of bits becomes an error instead of a wait.
 */
package BriroLor;

/**
 * Raw deflate decoder (RFC 1951) that works on whatever input it has been given: each step that
 * lacks bits returns and resumes on the next inflate call after setInput.
 */
public class InflateEngine {
    /**
     * States of decode; LENGTH_BITS through DISTANCE_BITS let a match resume between its parts
     * when input runs out.
     */
    private static final int BLOCK_HEADER = 0, STORED_LENGTH = 1, STORED = 2, DYNAMIC_HEADER = 3,
            LITERAL = 4, LENGTH_BITS = 5, DISTANCE = 6, DISTANCE_BITS = 7, FINISHED = 8;

    /**
     * Base lengths for symbols 257 to 285, with their extra-bit counts below; symbol 266 is index
     * 9, base 13 with 1 extra bit, giving lengths 13 to 14.
     */
    private static final int[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final int[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
            4, 4, 4, 4, 5, 5, 5, 5, 0 };
    /**
     * Base distances for codes 0 to 29; their extra-bit counts are computed in decodeSymbols.
     */
    private static final int[] DISTANCE_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    // Order in which a dynamic block lists the code lengths of the code-length alphabet.
    private static final int[] LENGTH_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private ByteSource input = new ByteSource();
    /**
     * 32768 bytes, the farthest back a deflate match may reach.
     */
    private SlidingWindow2 window = new SlidingWindow2(32768);
    private int mode = BLOCK_HEADER;
    private boolean lastBlock = false;
    private boolean endOfInput = false;
    /**
     * Starts true, so needsInput asks for data before the first setInput.
     */
    private boolean stalled = true;
    private HuffmanTable literalTable;
    private HuffmanTable distanceTable;
    /**
     * The block or match in progress, kept between calls: bytes left of a stored block, then the
     * length, distance and pending extra bits of a match.
     */
    private int storedLength;
    private int matchLength;
    private int matchDistance;
    private int extraBits;

    // Dynamic header progress: the counts, the code-length table and the lengths read so far.
    private int literalCount = -1;
    private int distanceCount;
    private int lengthCodeCount;
    private HuffmanTable lengthCodeTable;
    private byte[] codeLengths;
    private int lengthIndex;

    public void setInput(byte[] data, int offset, int length) {
        input.setInput(data, offset, length);
        stalled = false;
    }

    public void setEndOfInput() {
        endOfInput = true;
    }

    /**
     * True once decoding has stopped for want of input bits.
     */
    public boolean needsInput() {
        // FINISHED is excluded, so a complete stream never asks for more input.
        return stalled && mode != FINISHED;
    }

    public boolean isFinished() {
        // Counts as finished only once every decoded byte has been drained from the window.
        return mode == FINISHED && window.getFilled() == 0;
    }

    /**
     * Bytes that followed the end of the deflate data in the last input, at most n of them.
     */
    public byte[] takeRemaining(int n) {
        return input.takeRemaining(n);
    }

    public int inflate(byte[] output, int offset, int length) throws CryptoException {
        int count = 0;
        // The window is drained first, so bytes decoded by an earlier call are delivered before
        // any new decoding; the loop goes on while decode makes progress or the window still holds
        // bytes.
        do {
            int n = window.drainTo(output, offset, length);
            offset += n;
            length -= n;
            count += n;
            if (length == 0) {
                return count;
            }
        } while (decode() || window.getFilled() > 0);
        // Reached only when the loop ends without filling the output.
        stalled = true;
        // Once no more input is coming, stopping before the final block has ended means the data
        // is truncated.
        if (endOfInput && mode != FINISHED) {
            throw new CryptoException(106, "Unexpected end of compressed data.");
        }
        return count;
    }

    /**
     * One step of decoding; false when it can go no further with the input it has.
     */
    private boolean decode() throws CryptoException {
        switch (mode) {
            case BLOCK_HEADER:
                if (lastBlock) {
                    mode = FINISHED;
                    return false;
                }
                // Three header bits: bit 0 marks the last block and bits 1 and 2 give the type;
                // e.g. 3 (binary 011) is a last block with fixed codes.
                int header = input.peekBits(3);
                if (header < 0) {
                    return false;
                }
                input.dropBits(3);
                lastBlock = (header & 1) != 0;
                switch (header >> 1) {
                    case 0:
                        // Stored data starts on a byte boundary, so the remaining bits of the
                        // current byte are dropped.
                        input.skipToByteBoundary();
                        mode = STORED_LENGTH;
                        break;
                    case 1:
                        literalTable = HuffmanTable.fixedLiteralTable();
                        distanceTable = HuffmanTable.fixedDistanceTable();
                        mode = LITERAL;
                        break;
                    case 2:
                        // A literalCount of -1 tells readDynamicHeader to start by reading the
                        // counts.
                        literalCount = -1;
                        mode = DYNAMIC_HEADER;
                        break;
                    default:
                        throw new CryptoException(104, "Invalid block type.");
                }
                return true;
            case STORED_LENGTH:
                int lengths = input.peekBits(16);
                // LEN and NLEN take 32 bits together; requiring both up front means the unchecked
                // second read below cannot come up short.
                if (lengths < 0 || input.availableBits() < 32) {
                    return false;
                }
                input.dropBits(16);
                int complement = input.peekBits(16);
                input.dropBits(16);
                // NLEN must be the ones' complement of LEN, e.g. LEN 0x0005 needs NLEN 0xFFFA.
                if (complement != (lengths ^ 0xffff)) {
                    throw new CryptoException(104, "Stored block length is corrupt.");
                }
                storedLength = lengths;
                mode = STORED;
                return true;
            case STORED:
                // Subtracts the bytes copied in this step; the rest of the block follows on later
                // steps.
                storedLength -= window.readInto(input, storedLength);
                if (storedLength == 0) {
                    mode = BLOCK_HEADER;
                    return true;
                }
                // Goes on only while input remains and the window has room; otherwise inflate
                // drains the window or waits for input.
                return !input.needsInput() && window.getFree() > 0;
            case DYNAMIC_HEADER:
                if (!readDynamicHeader()) {
                    return false;
                }
                mode = LITERAL;
                return true;
            case FINISHED:
                return false;
            default:
                // LITERAL through DISTANCE_BITS all resume inside decodeSymbols.
                return decodeSymbols();
        }
    }

    private boolean decodeSymbols() throws CryptoException {
        int free = window.getFree();
        // 258 is the longest match, so while this much room is free one more symbol always fits;
        // free is counted down locally.
        while (free >= 258) {
            switch (mode) {
                case LITERAL:
                    int symbol = literalTable.decodeSymbol(input);
                    // A negative symbol means too few bits; mode stays LITERAL, so the symbol is
                    // read again on the next call.
                    if (symbol < 0) {
                        return false;
                    }
                    if (symbol < 256) {
                        window.putByte(symbol);
                        free--;
                        continue;
                    }
                    if (symbol == 256) {
                        mode = BLOCK_HEADER;
                        return true;
                    }
                    // Symbols 286 and 287 have codes in the fixed table but are never valid.
                    if (symbol > 285) {
                        throw new CryptoException(104, "Invalid length code.");
                    }
                    matchLength = LENGTH_BASE[symbol - 257];
                    extraBits = LENGTH_EXTRA[symbol - 257];
                    mode = LENGTH_BITS;
                    // fall through
                case LENGTH_BITS:
                    // mode is set before each part, so if bits run out here, the length read so
                    // far is kept and only this part is retried.
                    if (extraBits > 0) {
                        int bits = input.peekBits(extraBits);
                        if (bits < 0) {
                            return false;
                        }
                        input.dropBits(extraBits);
                        matchLength += bits;
                    }
                    mode = DISTANCE;
                    // fall through
                case DISTANCE:
                    symbol = distanceTable.decodeSymbol(input);
                    if (symbol < 0) {
                        return false;
                    }
                    if (symbol >= 30) {
                        throw new CryptoException(104, "Invalid distance code.");
                    }
                    matchDistance = DISTANCE_BASE[symbol];
                    // Codes 0 to 3 have no extra bits, and each pair after that adds one. Code 6
                    // is base 9 with 2 bits, giving distances 9 to 12; code 29 has 13 bits.
                    extraBits = symbol < 4 ? 0 : (symbol >> 1) - 1;
                    mode = DISTANCE_BITS;
                    // fall through
                case DISTANCE_BITS:
                    if (extraBits > 0) {
                        int bits = input.peekBits(extraBits);
                        if (bits < 0) {
                            return false;
                        }
                        input.dropBits(extraBits);
                        matchDistance += bits;
                    }
                    window.copyMatch(matchLength, matchDistance);
                    // free shrinks by the match length, so the loop's room check stays correct.
                    free -= matchLength;
                    mode = LITERAL;
                    break;
                default:
                    throw new CryptoException(199, "Internal error.");
            }
        }
        // Returning true with the window nearly full lets inflate drain it before decoding
        // resumes.
        return true;
    }

    /**
     * Reads the code lengths of a dynamic block and builds its two tables; false while bits are
     * missing.
     */
    private boolean readDynamicHeader() throws CryptoException {
        if (literalCount < 0) {
            // 14 bits: HLIT (5), HDIST (5) and HCLEN (4); counts of 0 give 257 literal lengths, 1
            // distance length and 4 code-length codes.
            int counts = input.peekBits(14);
            if (counts < 0) {
                return false;
            }
            input.dropBits(14);
            literalCount = (counts & 31) + 257;
            distanceCount = ((counts >> 5) & 31) + 1;
            lengthCodeCount = (counts >> 10) + 4;
            // Literal and distance lengths are read as one sequence, so a repeat may run from one
            // into the other.
            codeLengths = new byte[literalCount + distanceCount];
            lengthIndex = 0;
            lengthCodeTable = null;
        }
        if (lengthCodeTable == null) {
            // All the 3-bit lengths are read in one go, so the table is built only once and never
            // half way.
            if (input.availableBits() < lengthCodeCount * 3) {
                return false;
            }
            byte[] lengthCodes = new byte[19];
            for (int i = 0; i < lengthCodeCount; i++) {
                // Lengths not listed keep the 0 of the new array, so those symbols get no code.
                lengthCodes[LENGTH_ORDER[i]] = (byte) input.peekBits(3);
                input.dropBits(3);
            }
            lengthCodeTable = new HuffmanTable(lengthCodes);
        }
        while (lengthIndex < codeLengths.length) {
            // A symbol (up to 7 bits) and its repeat bits (up to 7) are taken together, so a step
            // never stops half way; only at the end of all input may fewer bits be left.
            if (input.availableBits() < 14 && !endOfInput) {
                return false;
            }
            int symbol = lengthCodeTable.decodeSymbol(input);
            // A failure here is an error rather than a wait, because the check above already
            // ensured enough bits, or that no more will come.
            if (symbol < 0) {
                throw new CryptoException(106, "Unexpected end of compressed data.");
            }
            if (symbol < 16) {
                codeLengths[lengthIndex++] = (byte) symbol;
                continue;
            }
            // 16 repeats the previous length 3 to 6 times (2 bits), 17 writes zero 3 to 10 times
            // (3 bits), and 18 writes zero 11 to 138 times (7 bits); 18 with bits 5 writes 16
            // zeros.
            int extra = symbol == 16 ? 2 : symbol == 17 ? 3 : 7;
            int repeat = input.peekBits(extra);
            if (repeat < 0) {
                throw new CryptoException(106, "Unexpected end of compressed data.");
            }
            input.dropBits(extra);
            repeat += symbol == 16 ? 3 : symbol == 17 ? 3 : 11;
            // 16 needs a previous length, and no repeat may run past the HLIT+HDIST entries.
            if (symbol == 16 && lengthIndex == 0 || lengthIndex + repeat > codeLengths.length) {
                throw new CryptoException(104, "Invalid repeat of code lengths.");
            }
            byte value = symbol == 16 ? codeLengths[lengthIndex - 1] : 0;
            while (repeat-- > 0) {
                codeLengths[lengthIndex++] = value;
            }
        }
        byte[] literalLengths = new byte[literalCount];
        byte[] distanceLengths = new byte[distanceCount];
        System.arraycopy(codeLengths, 0, literalLengths, 0, literalCount);
        System.arraycopy(codeLengths, literalCount, distanceLengths, 0, distanceCount);
        literalTable = new HuffmanTable(literalLengths);
        distanceTable = new HuffmanTable(distanceLengths);
        // Reset so the next dynamic block reads its counts afresh.
        literalCount = -1;
        return true;
    }
}
