/*
 * Packs variable-width bit fields into a growable byte buffer, least significant bit first, and
 * lets a consumer drain the finished bytes. writeBits fills a 32-bit accumulator and moves two
 * bytes out whenever it holds 16 or more bits. flushBits writes out the remaining bits as whole
 * bytes. read copies pending bytes and rewinds both positions once everything written has been
 * read.
 */
package BriroLor;

public class BitWriter

{

	protected byte[] buffer = new byte[33068];

	int readPos;

	int writePos;

	int bitBuffer; // bit accumulator

	int bitCount; // number of valid low bits in bit accumulator

	/**
	 * Leaves 20 bytes of slack below the array end so writeBits can check once and still store its
	 * two bytes; grow keeps the same gap.
	 */
	int limit = 33048;

	public void reset() {
		readPos = 0;
		writePos = 0;
		bitBuffer = 0;
		bitCount = 0;
	}

	public void grow() {
		byte[] tmp = new byte[buffer.length * 2];
		System.arraycopy(buffer, 0, tmp, 0, buffer.length);
		buffer = tmp;
		limit = buffer.length - 20;
	}

	public void flushBits() {
		if (writePos == buffer.length) {
			grow();
		}

		if (bitCount > 0) {
			buffer[writePos++] = (byte) bitBuffer;
		}

		if (bitCount > 8) {
			buffer[writePos++] = (byte) (bitBuffer >> 8);
		}

		bitBuffer = 0;
		bitCount = 0;
	}

	public void writeBits(int bits, int count) {
		// Assumes bits fits in count bits and fewer than 16 bits are pending, so at most 31 are
		// live; e.g. 3 bits then 13 bits reach 16 and emit two bytes.
		bitBuffer |= bits << bitCount;
		bitCount += count;

		if (bitCount >= 16) {
			if (writePos > limit) {
				grow();
			}

			buffer[writePos++] = (byte) bitBuffer;
			buffer[writePos++] = (byte) (bitBuffer >> 8);

			bitBuffer = (bitBuffer >>> 16);
			bitCount -= 16;
		}
	}

	public boolean isEmpty() {
		return writePos == 0;
	}

	public int read(byte[] dstBuf, int offset, int length) {

		if (bitCount >= 8) {
			buffer[writePos++] = (byte) bitBuffer;
			bitBuffer >>>= 8;
			bitCount -= 8;
		}

		int minLength = Math.min(length, writePos - readPos);

		System.arraycopy(buffer, readPos, dstBuf, offset, minLength);

		readPos += minLength;

		if (readPos == writePos) {
			writePos = 0;
			readPos = 0;
		}

		return minLength;
	}
}
