/*
 * Encrypts and decrypts single 8-byte blocks with RC2. expandKey turns the key bytes into a
 * 64-word schedule, and encryptBlock and decryptBlock read that schedule and overwrite the
 * caller's block. Each block is read as four little-endian 16-bit words, mixed or unmixed, and
 * written back in place. Both block methods index all 64 schedule words, so the schedule must come
 * from expandKey.
 */
package BriroLor;

/**
 * RC2 (RFC 2268) on one 8-byte block in place, with an effective key length equal to the key's.
 * The key schedule is 64 words of 16 bits.
 */
class ShortCipherCore {
	private static final String PITABLE = "d978f9c419ddb5ed28e9fd794aa0d89dc67e37832b76538e624c6488448bfba2"
		+ "179a59f587b34f1361456d8d09817d32bd8f40eb86b77b0bf09521225c6b4e82"
		+ "54d66593ce60b21c7356c014a78cf1dc1275ca1f3bbee4d1423dd430a33cb626"
		+ "6fbf0eda4669075727f21d9bbc944303f811c7f690ef3ee706c3d52fc8661ed7"
		+ "08e8eade8052eef784aa72ac354d6a2a961ad2715a1549744b9fd05e0418a4ec"
		+ "c2e0416e0f51cbcc2491af50a1f47039997c3a8523b8b47afc02365b25559731"
		+ "2d5dfa98e38a92ae05df2910676cbac9d300e6cfe19ea82c6316013f58e289a9"
		+ "0d38341bab33ffb0bb480c5fb9b1cd2ec5f3db47e5a59c770aa62068fe7fc1ad";
	private static final int[] SHIFTS = { 1, 2, 3, 5 };

	private static int pi(int index) {
		// Each table entry is two hex digits, so entry n is the substring from 2n to 2n+2.
		return Integer.parseInt(PITABLE.substring(2 * index, 2 * index + 2), 16);
	}

	static int[] expandKey(byte[] key) {
		int length = key.length, effectiveBits = 8 * length, effectiveBytes = (effectiveBits + 7) / 8;
		int[] expanded = new int[128];
		for (int i = 0; i < length; i++)
			expanded[i] = key[i] & 0xff;
		for (int i = length; i < 128; i++)
			expanded[i] = pi((expanded[i - 1] + expanded[i - length]) & 0xff);
		// The effective bits are eight times the key length, so the mask here is always 0xff; for
		// a 5-byte key this maps expanded[123] through the table.
		expanded[128 - effectiveBytes] = pi(expanded[128 - effectiveBytes] & (0xff >> (8 * effectiveBytes - effectiveBits)));
		for (int i = 127 - effectiveBytes; i >= 0; i--)
			expanded[i] = pi(expanded[i + 1] ^ expanded[i + effectiveBytes]);
		int[] schedule = new int[64];
		for (int i = 0; i < 64; i++)
			schedule[i] = expanded[2 * i] | (expanded[2 * i + 1] << 8);
		return schedule;
	}

	static void encryptBlock(byte[] block, int[] schedule) {
		int[] r = readWords(block);
		int j = 0;
		for (int round = 0; round < 16; round++) {
			for (int i = 0; i < 4; i++) {
				int sum = r[i] + schedule[j++] + (r[(i + 3) % 4] & r[(i + 2) % 4]) + (~r[(i + 3) % 4] & r[(i + 1) % 4]);
				sum &= 0xffff;
				// Rotates the 16-bit sum left; with shift 1, 0x8001 becomes 0x0003.
				r[i] = ((sum << SHIFTS[i]) | (sum >>> (16 - SHIFTS[i]))) & 0xffff;
			}
			// Mashing rounds follow the 5th and the 11th mixing round.
			if (round == 4 || round == 10)
				for (int i = 0; i < 4; i++)
					r[i] = (r[i] + schedule[r[(i + 3) % 4] & 63]) & 0xffff;
		}
		writeWords(r, block);
	}

	static void decryptBlock(byte[] block, int[] schedule) {
		int[] r = readWords(block);
		int j = 63;
		for (int round = 15; round >= 0; round--) {
			// The mashes are undone before the mixing rounds they followed during encryption, in
			// reverse word order.
			if (round == 4 || round == 10)
				for (int i = 3; i >= 0; i--)
					r[i] = (r[i] - schedule[r[(i + 3) % 4] & 63]) & 0xffff;
			for (int i = 3; i >= 0; i--) {
				int rotated = ((r[i] >>> SHIFTS[i]) | (r[i] << (16 - SHIFTS[i]))) & 0xffff;
				r[i] = (rotated - schedule[j--] - (r[(i + 3) % 4] & r[(i + 2) % 4]) - (~r[(i + 3) % 4] & r[(i + 1) % 4])) & 0xffff;
			}
		}
		writeWords(r, block);
	}

	private static int[] readWords(byte[] block) {
		int[] words = new int[4];
		for (int i = 0; i < 4; i++)
			words[i] = (block[2 * i] & 0xff) | ((block[2 * i + 1] & 0xff) << 8);
		return words;
	}

	private static void writeWords(int[] words, byte[] block) {
		for (int i = 0; i < 4; i++) {
			block[2 * i] = (byte) words[i];
			block[2 * i + 1] = (byte) (words[i] >>> 8);
		}
	}
}
