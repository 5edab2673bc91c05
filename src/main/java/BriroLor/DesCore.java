package BriroLor;

/**
 * DES on one 8-byte block in place (FIPS 46-3). A key schedule holds the 16 round keys of 48 bits,
 * each as two ints of 24 bits; decryption runs it backwards.
 */
class DesCore {
	private static final byte[] PC1 = { 57, 49, 41, 33, 25, 17, 9, 1, 58, 50, 42, 34, 26, 18, 10, 2, 59, 51, 43, 35,
		27, 19, 11, 3, 60, 52, 44, 36, 63, 55, 47, 39, 31, 23, 15, 7, 62, 54, 46, 38, 30, 22, 14, 6, 61, 53, 45, 37,
		29, 21, 13, 5, 28, 20, 12, 4 };
	private static final byte[] PC2 = { 14, 17, 11, 24, 1, 5, 3, 28, 15, 6, 21, 10, 23, 19, 12, 4, 26, 8, 16, 7, 27,
		20, 13, 2, 41, 52, 31, 37, 47, 55, 30, 40, 51, 45, 33, 48, 44, 49, 39, 56, 34, 53, 46, 42, 50, 36, 29, 32 };
	private static final byte[] P = { 16, 7, 20, 21, 29, 12, 28, 17, 1, 15, 23, 26, 5, 18, 31, 10, 2, 8, 24, 14, 32,
		27, 3, 9, 19, 13, 30, 6, 22, 11, 4, 25 };
	private static final int[] SHIFTS = { 1, 1, 2, 2, 2, 2, 2, 2, 1, 2, 2, 2, 2, 2, 2, 1 };
	private static final String[] SBOXES = {
		"e4d12fb83a6c5907" + "0f74e2d1a6cb9538" + "41e8d62bfc973a50" + "fc8249175b3ea06d",
		"f18e6b34972dc05a" + "3d47f28ec01a69b5" + "0e7ba4d158c6932f" + "d8a13f42b67c05e9",
		"a09e63f51dc7b428" + "d709346a285ecbf1" + "d6498f30b12c5ae7" + "1ad069874fe3b52c",
		"7de3069a1285bc4f" + "d8b56f03472c1ae9" + "a690cb7df13e5284" + "3f06a1d8945bc72e",
		"2c417ab6853fd0e9" + "eb2c47d150fa3986" + "421bad78f9c5630e" + "b8c71e2d6f09a453",
		"c1af92680d34e75b" + "af427c9561de0b38" + "9ef528c3704a1db6" + "432c95fabe17608d",
		"4b2ef08d3c975a61" + "d0b7491ae35c2f86" + "14bdc37eaf680592" + "6bd814a7950fe23c",
		"d2846fb1a93e50c7" + "1fd8a374c56b0e92" + "7b419ce206adf358" + "21e74a8dfc90356b" };
	private static final byte[] IP = new byte[64], FP = new byte[64], E = new byte[48];

	static {
		for (int i = 0; i < 64; i++) {
			int row = i / 8;
			IP[i] = (byte) ((row < 4 ? 58 + 2 * row : 57 + 2 * (row - 4)) - 8 * (i % 8));
			FP[IP[i] - 1] = (byte) (i + 1);
		}
		for (int i = 0; i < 48; i++)
			E[i] = (byte) ((4 * (i / 6) + i % 6 + 31) % 32 + 1);
	}

	/** Picks bits of value (width bits, counted from 1 at the top) in the table's order. */
	private static long permute(long value, int width, byte[] table) {
		long result = 0;
		for (int i = 0; i < table.length; i++)
			result = (result << 1) | ((value >>> (width - table[i])) & 1);
		return result;
	}

	/** Fills schedule (32 ints) from the 8 key bytes at offset. */
	static void expandKey(byte[] key, int offset, int[] schedule) {
		long keyBits = 0;
		for (int i = 0; i < 8; i++)
			keyBits = (keyBits << 8) | (key[offset + i] & 0xff);
		long halves = permute(keyBits, 64, PC1);
		long c = halves >>> 28, d = halves & 0xfffffff;
		for (int round = 0; round < 16; round++) {
			int shift = SHIFTS[round];
			c = ((c << shift) | (c >>> (28 - shift))) & 0xfffffff;
			d = ((d << shift) | (d >>> (28 - shift))) & 0xfffffff;
			long roundKey = permute((c << 28) | d, 56, PC2);
			schedule[2 * round] = (int) (roundKey >>> 24);
			schedule[2 * round + 1] = (int) (roundKey & 0xffffff);
		}
	}

	private static void crypt(byte[] block, int[] schedule, boolean decrypt) {
		long bits = 0;
		for (int i = 0; i < 8; i++)
			bits = (bits << 8) | (block[i] & 0xff);
		bits = permute(bits, 64, IP);
		long left = bits >>> 32, right = bits & 0xffffffffL;
		for (int i = 0; i < 16; i++) {
			int round = decrypt ? 15 - i : i;
			long expanded = permute(right, 32, E) ^ (((long) schedule[2 * round] << 24) | schedule[2 * round + 1]);
			long substituted = 0;
			for (int box = 0; box < 8; box++) {
				int six = (int) (expanded >>> (42 - 6 * box)) & 63;
				int index = ((six & 32) | ((six & 1) << 4)) | ((six >>> 1) & 15);
				substituted = (substituted << 4) | Character.digit(SBOXES[box].charAt(index), 16);
			}
			long next = left ^ permute(substituted, 32, P);
			left = right;
			right = next;
		}
		bits = permute((right << 32) | left, 64, FP);
		for (int i = 7; i >= 0; i--, bits >>>= 8)
			block[i] = (byte) bits;
	}

	static void encrypt(byte[] block, int[] schedule) {
		crypt(block, schedule, false);
	}

	static void decrypt(byte[] block, int[] schedule) {
		crypt(block, schedule, true);
	}

	/** Triple DES encryption (encrypt, decrypt, encrypt). */
	static void cryptTriple(byte[] block, int[] schedule1, int[] schedule2, int[] schedule3) {
		crypt(block, schedule1, false);
		crypt(block, schedule2, true);
		crypt(block, schedule3, false);
	}

	static void decryptTriple(byte[] block, int[] schedule1, int[] schedule2, int[] schedule3) {
		crypt(block, schedule3, true);
		crypt(block, schedule2, false);
		crypt(block, schedule1, true);
	}
}
