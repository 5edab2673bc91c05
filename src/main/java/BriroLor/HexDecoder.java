package BriroLor;

/**
 * Reads hexadecimal digits out of bytes.
 */
class HexDecoder {
	/** The byte written as the two hex digits at offset, e.g. "3D" gives 0x3D. */
	static byte decodeAt(byte[] bytes, int offset) {
		// Reads two bytes, so offset + 1 must lie inside the array. Lowercase digits are accepted
		// too.
		int high = Character.digit((char) bytes[offset], 16), low = Character.digit((char) bytes[offset + 1], 16);
		if (high < 0 || low < 0)
			throw new CryptoException2(0, "Invalid hex digits at position " + offset + ".");
		return (byte) ((high << 4) | low);
	}
}
