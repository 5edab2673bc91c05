/*
 * Compresses bytes into one bzip2 stream. write gathers runs of equal bytes; endRun stores each
 * run in the block in run-length form and adds it to the block CRC. When the block is nearly full,
 * writeBlock sorts its rotations, applies move-to-front with zero-run coding, takes code lengths
 * from codeLengths and writes the block through writeBits into pending, which flushPending sends
 * to out and reports to the listener. The constructor puts the header into pending, and finish
 * must be called to write the last block, the end marker and the combined CRC.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.PriorityQueue;

/**
 * Writes one bzip2 stream: run-length coding of the input, blocks of level * 100000 bytes put
 * through the Burrows-Wheeler transform, move-to-front and Huffman coding. Each block written is
 * told to the listener.
 */
public class Bzip2Writer extends OutputStream {
  /**
   * Table for a CRC computed most significant bit first; updateCrc feeds one byte through it and
   * is shared with the reader.
   */
  static final int[] CRC_TABLE = new int[256];
  static {
    for (int i = 0; i < 256; i++) {
      int c = i << 24;
      for (int k = 0; k < 8; k++) {
        c = (c << 1) ^ (c < 0 ? 0x04c11db7 : 0);
      }
      CRC_TABLE[i] = c;
    }
  }

  private final OutputStream out;
  private final ArchiveListener2 listener;
  private final int level;
  private final byte[] block;
  private int blockLength = 0;
  private int blockCrc = -1;
  private int combinedCrc = 0;
  /**
   * The run not yet stored in the block; -1 matches no byte, so the first write starts a run.
   */
  private int runByte = -1;
  private int runLength = 0;
  private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
  private long bitBuffer = 0;
  private int bitCount = 0;
  private long length = 0;
  private boolean finished = false;

  public Bzip2Writer(OutputStream out, int level, ArchiveListener2 listener) {
    this.out = out;
    this.listener = listener;
    // Levels outside 1 to 9 are clamped, and the header digit and block size follow the clamped
    // value.
    this.level = Math.max(1, Math.min(9, level));
    block = new byte[this.level * 100000];
    writeBits(24, 0x425a68);
    writeBits(8, '0' + this.level);
  }

  static int updateCrc(int crc, int b) {
    return (crc << 8) ^ CRC_TABLE[((crc >>> 24) ^ b) & 0xff];
  }

  /** The number of compressed bytes written so far. */
  public long getLength() {
    return length;
  }

  public void write(int b) throws IOException {
    b &= 0xff;
    // Runs stop at 255 so the count byte stored by endRun fits in a byte.
    if (b == runByte && runLength < 255) {
      runLength++;
      return;
    }
    endRun();
    runByte = b;
    runLength = 1;
  }

  public void write(byte[] buffer, int offset, int count) throws IOException {
    for (int i = 0; i < count; i++) {
      write(buffer[offset + i]);
    }
  }

  // A run goes whole into one block, so the block's CRC covers exactly the bytes it holds.
  private void endRun() throws IOException {
    if (runLength == 0) {
      return;
    }
    // A run takes at most five block bytes, four copies and a count; the block is written first
    // when those would pass 20 bytes below its size.
    if (blockLength + 5 > block.length - 20) {
      writeBlock();
    }
    for (int i = 0; i < runLength; i++) {
      blockCrc = updateCrc(blockCrc, runByte);
    }
    for (int i = 0; i < Math.min(runLength, 4); i++) {
      block[blockLength++] = (byte) runByte;
    }
    // Runs of four or more store four copies and the extra count: seven A's become A A A A 3, and
    // exactly four become A A A A 0, because the reader always reads a count after four equal
    // bytes.
    if (runLength >= 4) {
      block[blockLength++] = (byte) (runLength - 4);
    }
    runLength = 0;
  }

  private void writeBits(int count, long value) {
    // Puts count bits below the buffered ones and moves each finished byte to pending; with at
    // most 7 bits left over, 32 new bits still fit in the long.
    bitBuffer = (bitBuffer << count) | (value & ((1L << count) - 1));
    bitCount += count;
    while (bitCount >= 8) {
      pending.write((int) (bitBuffer >>> (bitCount - 8)));
      bitCount -= 8;
    }
  }

  private void flushPending() throws IOException {
    byte[] data = pending.toByteArray();
    pending.reset();
    if (data.length == 0) {
      return;
    }
    if (out != null) {
      out.write(data);
    }
    length += data.length;
    if (listener != null) {
      listener.writeBytes(data, data.length, (int) length);
    }
  }

  private void writeBlock() throws IOException {
    int n = blockLength;
    if (n == 0) {
      return;
    }
    // The inverted CRC is folded into the stream CRC by rotating it left one bit and xoring.
    blockCrc = ~blockCrc;
    combinedCrc = ((combinedCrc << 1) | (combinedCrc >>> 31)) ^ blockCrc;
    // Sort the rotations by doubling prefix ranks: key = rank, rank k ahead, index.
    int[] rank = new int[n];
    int[] order = new int[n];
    long[] keys = new long[n];
    for (int i = 0; i < n; i++) {
      rank[i] = block[i] & 0xff;
    }
    for (int k = 1; ; k <<= 1) {
      for (int i = 0; i < n; i++) {
        // A block holds at most 900000 bytes, so the index fits the low 21 bits and each rank the
        // 20 bits above; sorting the longs sorts by rank pair, then index. Taking the rank k ahead
        // modulo n makes the comparison cyclic.
        keys[i] = ((long) rank[i] << 41) | ((long) rank[(i + k) % n] << 21) | i;
      }
      Arrays.sort(keys);
      int classes = 0;
      long previous = -1;
      for (int i = 0; i < n; i++) {
        long key = keys[i] >>> 21;
        if (key != previous) {
          classes++;
          previous = key;
        }
        order[i] = (int) (keys[i] & 0x1fffff);
        rank[order[i]] = classes;
      }
      // k reaching n ends periodic blocks such as abab, whose rotations never all differ; ties
      // keep index order.
      if (classes == n || k >= n) {
        break;
      }
    }
    int origin = 0;
    boolean[] inUse = new boolean[256];
    for (int i = 0; i < n; i++) {
      inUse[block[i] & 0xff] = true;
    }
    int[] seqOf = new int[256];
    int used = 0;
    for (int i = 0; i < 256; i++) {
      if (inUse[i]) {
        seqOf[i] = used++;
      }
    }
    int alphaSize = used + 2;
    int[] symbols = new int[n + 1];
    int count = 0;
    int zeros = 0;
    int[] recent = new int[used];
    for (int i = 0; i < used; i++) {
      recent[i] = i;
    }
    for (int j = 0; j <= n; j++) {
      int value = -1;
      if (j < n) {
        if (order[j] == 0) {
          origin = j;
        }
        // The byte before each sorted rotation, as a sequence number among the used bytes.
        int seq = seqOf[block[(order[j] + n - 1) % n] & 0xff];
        if (recent[0] == seq) {
          zeros++;
          continue;
        }
        int p = 1;
        while (recent[p] != seq) {
          p++;
        }
        System.arraycopy(recent, 0, recent, 1, p);
        recent[0] = seq;
        value = p + 1;
      }
      // Zero runs go out as bijective base-2 digits, least significant first. For 4 zeros: even
      // gives symbol 1 and leaves 1, odd gives symbol 0 and leaves 0; the reader adds 2*1 + 1*2 =
      // 4.
      while (zeros > 0) {
        symbols[count++] = (zeros & 1) == 1 ? 0 : 1;
        zeros = (zeros - 2 + (zeros & 1)) >> 1;
      }
      // At j == n the value is -1, so the end-of-block symbol follows any last zero run.
      symbols[count++] = value < 0 ? alphaSize - 1 : value;
    }
    int[] frequency = new int[alphaSize];
    for (int i = 0; i < count; i++) {
      frequency[symbols[i]]++;
    }
    int[] lengths = codeLengths(frequency, 17);
    int[] codes = new int[alphaSize];
    // Codes are assigned by length, then symbol order, so the reader can rebuild them from the
    // lengths alone.
    for (int l = 1, code = 0; l <= 17; l++, code <<= 1) {
      for (int s = 0; s < alphaSize; s++) {
        if (lengths[s] == l) {
          codes[s] = code++;
        }
      }
    }
    writeBits(24, 0x314159);
    writeBits(24, 0x265359);
    writeBits(32, blockCrc);
    writeBits(1, 0);
    writeBits(24, origin);
    int groups = 0;
    for (int i = 0; i < 16; i++) {
      for (int j = 0; j < 16; j++) {
        if (inUse[i * 16 + j]) {
          groups |= 0x8000 >> i;
        }
      }
    }
    writeBits(16, groups);
    for (int i = 0; i < 16; i++) {
      if ((groups & (0x8000 >> i)) != 0) {
        int bits = 0;
        for (int j = 0; j < 16; j++) {
          if (inUse[i * 16 + j]) {
            bits |= 0x8000 >> j;
          }
        }
        writeBits(16, bits);
      }
    }
    // Two identical tables (the format needs at least two), every selector picks the first.
    int selectors = (count + 49) / 50;
    writeBits(3, 2);
    writeBits(15, selectors);
    for (int i = 0; i < selectors; i++) {
      writeBits(1, 0);
    }
    for (int t = 0; t < 2; t++) {
      // Length deltas: 10 adds one, 11 subtracts one, 0 ends the symbol.
      int current = lengths[0];
      writeBits(5, current);
      for (int s = 0; s < alphaSize; s++) {
        for (; current < lengths[s]; current++) {
          writeBits(2, 2);
        }
        for (; current > lengths[s]; current--) {
          writeBits(2, 3);
        }
        writeBits(1, 0);
      }
    }
    for (int i = 0; i < count; i++) {
      writeBits(lengths[symbols[i]], codes[symbols[i]]);
    }
    blockLength = 0;
    blockCrc = -1;
    // Only whole bytes go out; a partial byte stays in bitBuffer for the next block or the end
    // marker.
    flushPending();
  }

  /** Huffman code lengths no longer than maxLength; flattens the weights until they fit. */
  static int[] codeLengths(int[] frequency, int maxLength) {
    int n = frequency.length;
    int[] lengths = new int[n];
    for (int shift = 0; ; shift++) {
      PriorityQueue<Long> queue = new PriorityQueue<Long>();
      for (int i = 0; i < n; i++) {
        // A weight of 1 plus the shifted frequency gives unused symbols a code too, since the
        // reader needs a length of at least 1 for each symbol; each larger shift flattens the
        // weights so the tree gets shallower. Node numbers sit in the low 10 bits and also break
        // ties.
        queue.add(((long) (1 + (frequency[i] >> shift)) << 10) | i);
      }
      int[] parent = new int[2 * n];
      int next = n;
      while (queue.size() > 1) {
        long a = queue.poll();
        long b = queue.poll();
        parent[(int) (a & 1023)] = next;
        parent[(int) (b & 1023)] = next;
        queue.add((((a >>> 10) + (b >>> 10)) << 10) | next++);
      }
      int longest = 0;
      for (int i = 0; i < n; i++) {
        int depth = 0;
        // Depth is the number of parent steps to the root, the last node made.
        for (int j = i; j != next - 1; j = parent[j]) {
          depth++;
        }
        lengths[i] = depth;
        longest = Math.max(longest, depth);
      }
      if (longest <= maxLength) {
        return lengths;
      }
    }
  }

  /** Writes the last block and the end of the stream; the output stays open. */
  public void finish() throws IOException {
    // Once finished, later finish or close calls write nothing more.
    if (finished) {
      return;
    }
    finished = true;
    endRun();
    writeBlock();
    writeBits(24, 0x177245);
    writeBits(24, 0x385090);
    writeBits(32, combinedCrc);
    // Pads the last byte with zero bits.
    if (bitCount > 0) {
      writeBits(8 - bitCount, 0);
    }
    flushPending();
    if (out != null) {
      out.flush();
    }
  }

  public void close() throws IOException {
    finish();
    if (out != null) {
      out.close();
    }
  }
}
