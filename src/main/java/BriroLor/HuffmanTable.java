/*
 * Builds a lookup table that decodes DEFLATE-style prefix codes from a list of code lengths, then
 * reads one symbol at a time from a BitInput. Each entry packs (symbol << 4) | length. Codes of up
 * to 9 bits sit directly in the first 512 entries. Longer codes go through a negative pointer in
 * those entries to a subtable placed after them.
 */
package BriroLor;

class HuffmanTable {

    private short [] table;

    /**
     * Uses the fixed DEFLATE literal/length code lengths: 8 bits for 0–143, 9 for 144–255, 7 for
     * 256–279 and 8 for 280–287. A length error (code 101) yields null; any other is rethrown.
     */
    static HuffmanTable fixedLiteralTable() {
	try {
	    byte [] huffmanLengths = new byte[288];
	    int i;

	    for (i = 0; i < 144; i++) {
		huffmanLengths[i] = 8;
	    }
	    for (i = 144; i < 256; i++) {
		huffmanLengths[i] = 9;
	    }
	    for (i = 256; i < 280; i++) {
		huffmanLengths[i] = 7;
	    }
	    for (i = 280; i < 288; i++) {
		huffmanLengths[i] = 8;
	    }

	    return new HuffmanTable(huffmanLengths);
	} catch (CryptoException e) {
	    if (e.getCode() == 101) {
		return null;
	    } else {
		throw e;
	    }
	}
    }

    /**
     * All 32 distance codes are 5 bits long, so each symbol fills 16 of the 512 direct slots.
     */
    static HuffmanTable fixedDistanceTable() {
	try {
	    byte [] huffmanLengths = new byte[32];
	    int i;

	    for (i = 0; i < 32; i++) {
		huffmanLengths[i] = 5;
	    }

	    return new HuffmanTable(huffmanLengths);
	} catch (CryptoException e) {
	    if (e.getCode() == 101) {
		return null;
	    } else {
		throw e;
	    }
	}
    }

    HuffmanTable(byte [] lengths) throws CryptoException {
	this.buildTable(lengths);
    }

    private void buildTable(byte [] lengths) throws CryptoException {
	int [] blCount = new int[16];
	int i;

	for (i = 0; i < 16; i++) {
	    blCount[i] = 0;
	}

	int [] code = new int[16];

	for (i = 0; i < 16; i++) {
	    code[i] = 0;
	}

	for (i = 0; i < lengths.length; i++) {
	    if (lengths[i] > 0) {
		blCount[lengths[i]]+=1;
	    }
	}

	int max_code = 0;
	int startpos = 512;

	// Codes are kept left-aligned in 16 bits, so code[i] is the first code of length i, and each
	// such code takes 1 << (16 - i). For lengths of 10 and up, the span of 9-bit prefixes they
	// cover adds their subtable sizes to startpos.
	for (i = 1; i <= 15; i++) {
	    code[i] = max_code;
	    max_code += blCount[i] << 16 - i;
	    if (i >= 10) {
		int bucket = (max_code & 0x1ff80) - (code[i] & 0x1ff80);
		startpos += bucket >> 16 - i;
	    }
	}

	// The summed code space must leave no remainder below bit 15, or the lengths are rejected with
	// code 101.
	if ((max_code & 0x7fff) != 0) {
	    throw new CryptoException(101,"Code lengths don't add up ");
	}

	this.table = new short[startpos];

	int treepos = 512;

	for (i = 15; i >= 10; i--) {
	    int next = max_code & 0x1ff80;
	    max_code -= blCount[i] << 16 - i;

	    for (int j = max_code & 0x1ff80; j < next; j += 1 << 7) {
		this.table[HuffmanTable2.reverseBitsOf(j)] = (short)
		    ((-treepos << 4) | i);
		treepos+=1 << (i - 9);
	    }
	}

	for (i = 0; i < lengths.length; i++) {
	    byte bits = lengths[i];
	    if (bits == 0) {
		continue;
	    }

	    int c = code[bits];

	    // Reverse the bit order.
	    int iscode = HuffmanTable2.reverseBitsOf(c);

	    // A short code is written into every slot whose low bits match it. For example, symbol 256
	    // with 7 bits stores (256 << 4) | 7 = 4103 in 4 of the 512 slots.
	    if (bits <= 9) {
		do {
		    this.table[iscode] = (short) ((i << 4) | bits);
		    iscode += 1 << bits;
		} while (iscode < 512);
	    } else {
		// Look up the entry for the first 9 bits
		int subCode = this.table[iscode&0x1ff];
		int treePatch = 1 << (subCode & 15);
		int treeTop = -(subCode >> 4); // negative pointer

		// Patch all values in the link tree that refer to
		// this tree.
		do {
		    // Use the next 7 bits also
		    this.table[treeTop | iscode >> 9] = (short)
			((i << 4) | bits);
		    iscode += 1 << bits;
		} while (iscode < treePatch);
	    }

	    // Increment the code
	    code[bits] = c + (1 << (16 - bits));
	}
    }

    /**
     * Returns the next symbol, or -1 when too few bits remain to finish a code. A negative
     * peekBits(9) sends decoding to the path that uses only availableBits().
     */
    public int decodeSymbol(BitInput input) {

	// Try to load 9 bits
	int lookahead = input.peekBits(9);

	if (lookahead >= 0) {
	    short sym = this.table[lookahead];
	    if (sym >= 0) {
		// We can directly read this lookup
		input.dropBits(sym & 15);
		return sym >> 4;
	    } else {
		int treeTop = -(sym >> 4); // negative pointer
		lookahead = input.peekBits(sym & 15);
		if (lookahead >= 0) {
		    // Same as above, but with 7 more bits.
		    sym = this.table[treeTop | lookahead >> 9];
		    input.dropBits(sym & 15);
		    return sym >> 4;
		} else { 
		    // Load as many bits as possible.
		    int bits = input.availableBits();
		    lookahead = input.peekBits(bits);
		    sym = this.table[treeTop | lookahead >> 9];
		    if ((sym & 15) > bits) {
			return -1;
		    }
		    input.dropBits(sym & 15);
		    return sym >> 4;
		}
	    }
	} else {
	    int bits = input.availableBits();
	    lookahead = input.peekBits(bits);

	    short sym = this.table[lookahead];
	    if (sym >= 0 && (sym & 15) <= bits) {
		input.dropBits(sym & 15);
		return sym >> 4;
	    } else {
		return -1;
	    }
	}
    }
}
