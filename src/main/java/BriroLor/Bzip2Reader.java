/*
 * Decompresses bzip2 data from a buffered copy of the input stream. read refills its buffer one
 * block at a time: start parses a stream header, then readBlock pulls bits through bits,
 * Huffman-decodes the symbols, undoes move-to-front, the inverse block sort and the first
 * run-length coding, and checks the block CRC before folding it into the stream CRC. At a stream's
 * end marker, read returns -1 unless joinStreams is set; in that case it starts the next stream in
 * the input. hasMore peeks one byte, which relies on the mark and reset of the buffered stream.
 */
package BriroLor;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads bzip2 data: one stream at a time (each stream of a concatenated file is an entry), or all
 * of them as one when joined. Block and stream CRCs are checked.
 */
public class Bzip2Reader extends InputStream {
  private final InputStream in;
  private final long length;
  /**
   * inStream is true between a parsed header and the end marker; streamDone records that a stream
   * ended and stops read from starting another one unless streams are joined.
   */
  private boolean inStream = false;
  private boolean streamDone = false;
  private boolean joinStreams = false;
  private boolean closed = false;
  /**
   * Block size from the header, level times 100000; a block that decodes to more is treated as
   * corrupt.
   */
  private int blockMax = 0;
  private int streamCrc = 0;
  /**
   * The unused bits are the low bitCount bits of bitBuffer; higher bits are stale and are masked
   * off.
   */
  private int bitBuffer = 0;
  private int bitCount = 0;
  private byte[] data = new byte[0];
  private int size = 0;
  private int position = 0;

  public Bzip2Reader(InputStream in) throws IOException {
    this(in, in.available());
  }

  public Bzip2Reader(InputStream in, long length) throws IOException {
    this.in = new BufferedInputStream(in);
    this.length = length;
  }

  /** The length of the compressed data, as far as it is known. */
  public long getLength() {
    return length;
  }

  /** Whether a stream is being read or another one follows. */
  public boolean hasMore() {
    if (inStream || closed) {
      return !closed;
    }
    try {
      // Peeks without consuming, so a later start still sees the header.
      in.mark(1);
      int b = in.read();
      in.reset();
      return b != -1;
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  /** With joinStreams the streams that follow are read on as part of this one. */
  public void prepare(boolean joinStreams) {
    this.joinStreams = joinStreams;
  }

  /** Reads the header of the next stream. */
  public void start() {
    try {
      if (bits(24) != 0x425a68) {
        throw new ArchiveException(103, "The data is not in bzip2 format.");
      }
      int level = bits(8) - '0';
      if (level < 1 || level > 9) {
        throw new ArchiveException(103, "The data is not in bzip2 format.");
      }
      blockMax = level * 100000;
      inStream = true;
      streamDone = false;
      streamCrc = 0;
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }

  /**
   * Returns count bits, most significant first, reading whole bytes as needed; count must stay at
   * most 24 so the buffered bits never pass 31.
   */
  private int bits(int count) throws IOException {
    while (bitCount < count) {
      int b = in.read();
      if (b < 0) {
        throw new IOException("Unexpected end of bzip2 data.");
      }
      bitBuffer = (bitBuffer << 8) | b;
      bitCount += 8;
    }
    bitCount -= count;
    return (bitBuffer >>> bitCount) & ((1 << count) - 1);
  }

  public int read() {
    byte[] one = new byte[1];
    return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
  }

  public int read(byte[] buffer, int offset, int count) {
    try {
      // Loops until a block yields bytes. readBlock returns false at the end marker and leaves
      // size equal to position, so the loop checks again whether to stop or start the next stream.
      while (position == size) {
        if (!inStream) {
          if ((streamDone && !joinStreams) || !hasMore()) {
            return -1;
          }
          start();
        }
        if (!readBlock()) {
          streamDone = true;
        }
      }
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
    int n = Math.min(count, size - position);
    System.arraycopy(data, position, buffer, offset, n);
    position += n;
    return n;
  }

  private static ArchiveException corrupt() {
    return new ArchiveException(103, "The bzip2 data is corrupt.");
  }

  /** Decodes the next block into data; false at the end of the stream. */
  private boolean readBlock() throws IOException {
    // Markers and CRCs are read in 24- and 16-bit pieces because bits cannot return more at once.
    long magic = ((long) bits(24) << 24) | bits(24);
    int crc = (bits(16) << 16) | bits(16);
    if (magic == 0x177245385090L) {
      if (crc != streamCrc) {
        throw corrupt();
      }
      inStream = false;
      // The stream is padded to a byte after the end marker, so dropping the buffered bits aligns
      // on the next stream's first byte.
      bitCount = 0;
      return false;
    }
    if (magic != 0x314159265359L || bits(1) != 0) {
      throw corrupt();
    }
    int origin = bits(24);
    // A two-level map of the bytes used: 16 flag bits pick the ranges of 16 bytes present, and one
    // 16-bit mask per range lists its bytes. byteOf maps each sequence number to a byte in
    // ascending order.
    int groups = bits(16);
    int[] byteOf = new int[256];
    int used = 0;
    for (int i = 0; i < 16; i++) {
      if ((groups & (0x8000 >> i)) != 0) {
        int mask = bits(16);
        for (int j = 0; j < 16; j++) {
          if ((mask & (0x8000 >> j)) != 0) {
            byteOf[used++] = i * 16 + j;
          }
        }
      }
    }
    // Symbols 0 and 1 are run digits, 2 to used stand for move-to-front positions 1 to used-1, and
    // used+1 ends the block.
    int alphaSize = used + 2;
    int tables = bits(3);
    int selectorCount = bits(15);
    if (used == 0 || tables < 2 || tables > 6 || selectorCount == 0) {
      throw corrupt();
    }
    int[] recentTables = { 0, 1, 2, 3, 4, 5 };
    int[] selectors = new int[selectorCount];
    // Each selector is a unary count of 1 bits, giving a position in a move-to-front list of
    // tables.
    for (int i = 0; i < selectorCount; i++) {
      int j = 0;
      while (bits(1) == 1) {
        if (++j >= tables) {
          throw corrupt();
        }
      }
      int t = recentTables[j];
      System.arraycopy(recentTables, 0, recentTables, 1, j);
      recentTables[0] = t;
      selectors[i] = t;
    }
    // Canonical codes: per length the largest code, and the offset from a code to its symbol.
    int[][] limit = new int[tables][21];
    int[][] base = new int[tables][21];
    int[][] symbolAt = new int[tables][alphaSize];
    for (int t = 0; t < tables; t++) {
      int[] lengths = new int[alphaSize];
      // Lengths are delta coded: a 5-bit start, then per symbol the bit pairs 10 (add one) and 11
      // (subtract one) until a 0 bit.
      int current = bits(5);
      for (int s = 0; s < alphaSize; s++) {
        while (bits(1) == 1) {
          current += bits(1) == 0 ? 1 : -1;
        }
        if (current < 1 || current > 20) {
          throw corrupt();
        }
        lengths[s] = current;
      }
      // Lengths {1,2,2}: length 1 gives symbol 0 code 0, base 0, limit 0; length 2 gives symbols 1
      // and 2 codes 2 and 3, base -1, limit 3. The bits 11 fail the limit at length 1 and fit at
      // length 2, so symbolAt index -1+3 = 2.
      for (int l = 1, code = 0, p = 0; l <= 20; l++, code <<= 1) {
        base[t][l] = p - code;
        for (int s = 0; s < alphaSize; s++) {
          if (lengths[s] == l) {
            symbolAt[t][p++] = s;
            code++;
          }
        }
        limit[t][l] = code - 1;
      }
    }
    int[] block = new int[blockMax];
    int[] counts = new int[256];
    int[] recent = new int[256];
    for (int i = 0; i < 256; i++) {
      recent[i] = i;
    }
    int n = 0;
    int run = 0;
    int runWeight = 1;
    // Every 50 symbols the next selector picks the table.
    for (int group = 0, left = 0; ; left--) {
      if (left == 0) {
        if (group >= selectorCount) {
          throw corrupt();
        }
        left = 50;
        group++;
      }
      int t = selectors[group - 1];
      int code = 0;
      int l = 1;
      for (; l <= 20; l++) {
        code = (code << 1) | bits(1);
        if (code <= limit[t][l]) {
          break;
        }
      }
      if (l > 20) {
        throw corrupt();
      }
      int symbol = symbolAt[t][base[t][l] + code];
      // Run digits are bijective base 2: symbol s adds (s+1) times a weight of 1, 2, 4 and so on.
      // Symbols 1 then 0 give 2*1 + 1*2 = 4 copies of the front byte.
      if (symbol <= 1) {
        run += (symbol + 1) * runWeight;
        runWeight <<= 1;
        if (run > blockMax) {
          throw corrupt();
        }
        continue;
      }
      if (run > 0) {
        if (n + run > blockMax) {
          throw corrupt();
        }
        int b = byteOf[recent[0]];
        counts[b] += run;
        for (; run > 0; run--) {
          block[n++] = b;
        }
        runWeight = 1;
      }
      if (symbol == alphaSize - 1) {
        break;
      }
      if (n >= blockMax) {
        throw corrupt();
      }
      // Symbol s stands for move-to-front position s-1; that entry moves to the front and its byte
      // is output.
      int p = symbol - 1;
      int seq = recent[p];
      System.arraycopy(recent, 0, recent, 1, p);
      recent[0] = seq;
      counts[byteOf[seq]]++;
      block[n++] = byteOf[seq];
    }
    if (origin >= n) {
      throw corrupt();
    }
    // start gives the first sorted position of each byte; filling next in block order links each
    // sorted row to its successor, and following next from next[origin] n times yields the bytes
    // in their original order.
    int[] next = new int[n];
    int[] start = new int[256];
    for (int i = 1; i < 256; i++) {
      start[i] = start[i - 1] + counts[i - 1];
    }
    for (int i = 0; i < n; i++) {
      next[start[block[i]]++] = i;
    }
    // Undo the inverse transform and the initial run-length coding together.
    size = 0;
    position = 0;
    int blockCrc = -1;
    int last = -1;
    int same = 0;
    for (int k = 0, p = next[origin]; k < n; k++, p = next[p]) {
      int b = block[p];
      // After four equal bytes the next byte is a repeat count, not data: A A A A 3 gives seven
      // A's. Setting last to -1 makes the following byte start a fresh group.
      if (same == 4) {
        ensure(b);
        for (int i = 0; i < b; i++) {
          data[size++] = (byte) last;
          blockCrc = Bzip2Writer.updateCrc(blockCrc, last);
        }
        same = 0;
        last = -1;
        continue;
      }
      same = b == last ? same + 1 : 1;
      last = b;
      ensure(1);
      data[size++] = (byte) b;
      blockCrc = Bzip2Writer.updateCrc(blockCrc, b);
    }
    // The CRC starts all ones and is inverted at the end, as the writer computes it.
    if (~blockCrc != crc) {
      throw corrupt();
    }
    // The stream CRC is rotated left one bit and xored with each block CRC, as the writer does.
    streamCrc = ((streamCrc << 1) | (streamCrc >>> 31)) ^ crc;
    return true;
  }

  private void ensure(int more) {
    if (size + more > data.length) {
      // Grows to at least double plus 1024, so appending byte by byte does not copy the buffer
      // each time.
      byte[] larger = new byte[Math.max(size + more, data.length * 2 + 1024)];
      System.arraycopy(data, 0, larger, 0, size);
      data = larger;
    }
  }

  public void close() {
    // closed makes hasMore report no more data from now on.
    closed = true;
    try {
      in.close();
    } catch (IOException e) {
      throw new ArchiveException(e);
    }
  }
}
