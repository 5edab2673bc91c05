package BriroLor;

/**
 * AES (FIPS 197) on one 16-byte block in place. A key schedule holds the round keys as big-endian
 * words, four a round; the inverse transform runs them backwards.
 */
class CipherCore {
	/**
	 * SBOX maps each byte forward and INVERSE_SBOX undoes it, so INVERSE_SBOX[SBOX[x]] == x for
	 * every x from 0 to 255.
	 */
	private static final int[] SBOX = new int[256], INVERSE_SBOX = new int[256];

	static {
		for (int i = 0; i < 256; i++) {
			int inverse = 0;
			// Zero has no multiplicative inverse, so it keeps inverse 0 and SBOX[0] comes out as
			// 0x63.
			for (int j = 1; j < 256 && i != 0; j++)
				if (multiply(i, j) == 1)
					inverse = j;
			int s = inverse;
			for (int k = 1; k < 5; k++)
				s ^= ((inverse << k) | (inverse >>> (8 - k))) & 0xff;
			SBOX[i] = s ^ 0x63;
			INVERSE_SBOX[s ^ 0x63] = i;
		}
	}

	private static int multiply(int a, int b) {
		int product = 0;
		// Product in GF(2^8): each doubling of a is reduced by 0x11b when bit 7 was set, so a
		// stays within 8 bits. For example, multiply(0x57, 0x83) is 0xc1.
		for (; b != 0; b >>>= 1, a = (a << 1) ^ ((a & 0x80) != 0 ? 0x11b : 0))
			if ((b & 1) != 0)
				product ^= a;
		return product;
	}

	/**
	 * Fills both schedules from a 16, 24 or 32-byte key: the first for the forward transform, the
	 * second for the inverse one. Returns the number of rounds.
	 */
	static int expandKey(byte[] key, int[] forwardSchedule, int[] inverseSchedule) {
		// A 16-byte key gives 4 words and 10 rounds, 24 bytes give 6 and 12, and 32 bytes give 8
		// and 14. The schedule needs 4 * (rounds + 1) words, that is 44, 52 or 60.
		int keyWords = key.length / 4, rounds = keyWords + 6;
		for (int i = 0; i < keyWords; i++)
			forwardSchedule[i] = ((key[4 * i] & 0xff) << 24) | ((key[4 * i + 1] & 0xff) << 16)
				| ((key[4 * i + 2] & 0xff) << 8) | (key[4 * i + 3] & 0xff);
		int roundConstant = 1;
		for (int i = keyWords; i < 4 * (rounds + 1); i++) {
			int word = forwardSchedule[i - 1];
			if (i % keyWords == 0) {
				// Rotates left by one byte, substitutes, then adds the round constant in the top
				// byte. The constant doubles in GF(2^8): 1, 2, 4, ..., 0x80, 0x1b, 0x36.
				word = substitute((word << 8) | (word >>> 24)) ^ (roundConstant << 24);
				roundConstant = multiply(roundConstant, 2);
			} else if (keyWords > 6 && i % keyWords == 4) {
				word = substitute(word);
			}
			forwardSchedule[i] = forwardSchedule[i - keyWords] ^ word;
		}
		// The inverse schedule holds the same words; inverseTransform walks them from the last
		// round down.
		System.arraycopy(forwardSchedule, 0, inverseSchedule, 0, 4 * (rounds + 1));
		return rounds;
	}

	private static int substitute(int word) {
		return (SBOX[word >>> 24] << 24) | (SBOX[(word >>> 16) & 0xff] << 16) | (SBOX[(word >>> 8) & 0xff] << 8)
			| SBOX[word & 0xff];
	}

	private static void addRoundKey(byte[] block, int[] schedule, int round) {
		for (int i = 0; i < 16; i++)
			block[i] ^= schedule[4 * round + i / 4] >>> (24 - 8 * (i % 4));
	}

	/** Substitutes every byte and shifts row r of the column-major state left by r (right when inverse). */
	private static void substituteAndShift(byte[] block, int[] box, boolean inverse) {
		// Reads come from a copy because shifted positions would otherwise read bytes already
		// overwritten.
		byte[] state = block.clone();
		for (int i = 0; i < 16; i++) {
			int row = i % 4, column = i / 4;
			// Forward, row 1 of column 0 comes from column 1 (index 5); inverse, it comes from
			// column 3 (index 13).
			int from = row + 4 * ((column + (inverse ? 4 - row : row)) % 4);
			block[i] = (byte) box[state[from] & 0xff];
		}
	}

	private static void mixColumns(byte[] block, int[] factors) {
		for (int column = 0; column < 16; column += 4) {
			int[] a = new int[4];
			for (int i = 0; i < 4; i++)
				a[i] = block[column + i] & 0xff;
			for (int row = 0; row < 4; row++) {
				int value = 0;
				for (int i = 0; i < 4; i++)
					value ^= multiply(a[(row + i) % 4], factors[i]);
				block[column + row] = (byte) value;
			}
		}
	}

	private static final int[] MIX = { 2, 3, 1, 1 }, INVERSE_MIX = { 14, 11, 13, 9 };

	static void forwardTransform(byte[] block, int[] schedule, int rounds) {
		addRoundKey(block, schedule, 0);
		for (int round = 1; round <= rounds; round++) {
			substituteAndShift(block, SBOX, false);
			// The last round leaves out MixColumns, as the standard cipher does.
			if (round < rounds)
				mixColumns(block, MIX);
			addRoundKey(block, schedule, round);
		}
	}

	static void inverseTransform(byte[] block, int[] schedule, int rounds) {
		// Runs the forward steps backwards: the last round key comes first, and the first inverse
		// round has no inverse MixColumns.
		addRoundKey(block, schedule, rounds);
		for (int round = rounds - 1; round >= 0; round--) {
			substituteAndShift(block, INVERSE_SBOX, true);
			addRoundKey(block, schedule, round);
			// The inverse MixColumns comes after the round key, so it is skipped once round 0 has
			// been added.
			if (round > 0)
				mixColumns(block, INVERSE_MIX);
		}
	}
}
