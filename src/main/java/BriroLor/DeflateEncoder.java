/*
 * Sets up a codec whose length and distance tables follow the Deflate layout but are widened for a
 * 64K window. The constructor fills the tables, zeroes the bit buffer, creates the byte source and
 * a 65536-byte sliding window, and sets state 0. The four arrays are parallel: entry i of a base
 * table pairs with entry i of its extra-bits table, and each code covers base through base +
 * 2^extra - 1.
 */
package BriroLor;

/**
 * Fills the length and distance tables with a 64K window variant of the
 * Deflate code tables.
 */
public class DeflateEncoder extends DeflateCodec
{
   public DeflateEncoder()
   {
      initTables();
      bitBuffer = 0;
      bitCount = 0;
      source = new ByteSource();
      // The window size matches the distance table, whose last code starts at 49153 with 14 extra
      // bits and so reaches 49153 + 16383 = 65536.
      window = new SlidingWindow(65536);
      state = 0;
   }


   protected void initTables()
   {
      int index = 0;
      // Consecutive length codes tile the range without gaps; for example, code 8 has base 11 and
      // 1 extra bit, covering 11 and 12, and code 9 starts at 13.
      lengthBase[index++] = 3;
      lengthBase[index++] = 4;
      lengthBase[index++] = 5;
      lengthBase[index++] = 6;
      lengthBase[index++] = 7;
      lengthBase[index++] = 8;
      lengthBase[index++] = 9;
      lengthBase[index++] = 10;
      lengthBase[index++] = 11;
      lengthBase[index++] = 13;
      lengthBase[index++] = 15;
      lengthBase[index++] = 17;
      lengthBase[index++] = 19;
      lengthBase[index++] = 23;
      lengthBase[index++] = 27;
      lengthBase[index++] = 31;
      lengthBase[index++] = 35;
      lengthBase[index++] = 43;
      lengthBase[index++] = 51;
      lengthBase[index++] = 59;
      lengthBase[index++] = 67;
      lengthBase[index++] = 83;
      lengthBase[index++] = 99;
      lengthBase[index++] = 115;
      lengthBase[index++] = 131;
      lengthBase[index++] = 163;
      lengthBase[index++] = 195;
      lengthBase[index++] = 227;
      // The 29th and last length code has base 3 with 16 extra bits, so it can express lengths
      // from 3 up to 3 + 65535 = 65538, unlike standard Deflate, where the last code means exactly
      // 258.
      lengthBase[index++] = 3;
      index = 0;
      // Lengths 3 to 10 need no extra bits; from code 8 on, the extra bits rise by one every four
      // codes, up to 5.
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 0;
      lengthExtraBits[index++] = 1;
      lengthExtraBits[index++] = 1;
      lengthExtraBits[index++] = 1;
      lengthExtraBits[index++] = 1;
      lengthExtraBits[index++] = 2;
      lengthExtraBits[index++] = 2;
      lengthExtraBits[index++] = 2;
      lengthExtraBits[index++] = 2;
      lengthExtraBits[index++] = 3;
      lengthExtraBits[index++] = 3;
      lengthExtraBits[index++] = 3;
      lengthExtraBits[index++] = 3;
      lengthExtraBits[index++] = 4;
      lengthExtraBits[index++] = 4;
      lengthExtraBits[index++] = 4;
      lengthExtraBits[index++] = 4;
      lengthExtraBits[index++] = 5;
      lengthExtraBits[index++] = 5;
      lengthExtraBits[index++] = 5;
      lengthExtraBits[index++] = 5;
      // These 16 bits pair with the base of 3 at the same index, 28.
      lengthExtraBits[index++] = 16;
      index = 0;
      // Distance codes 0 to 29 match standard Deflate and stop at 24577 + 8191 = 32768; codes 30
      // and 31 extend the reach to 49152 and then 65536.
      distanceBase[index++] = 1;
      distanceBase[index++] = 2;
      distanceBase[index++] = 3;
      distanceBase[index++] = 4;
      distanceBase[index++] = 5;
      distanceBase[index++] = 7;
      distanceBase[index++] = 9;
      distanceBase[index++] = 13;
      distanceBase[index++] = 17;
      distanceBase[index++] = 25;
      distanceBase[index++] = 33;
      distanceBase[index++] = 49;
      distanceBase[index++] = 65;
      distanceBase[index++] = 97;
      distanceBase[index++] = 129;
      distanceBase[index++] = 193;
      distanceBase[index++] = 257;
      distanceBase[index++] = 385;
      distanceBase[index++] = 513;
      distanceBase[index++] = 769;
      distanceBase[index++] = 1025;
      distanceBase[index++] = 1537;
      distanceBase[index++] = 2049;
      distanceBase[index++] = 3073;
      distanceBase[index++] = 4097;
      distanceBase[index++] = 6145;
      distanceBase[index++] = 8193;
      distanceBase[index++] = 12289;
      distanceBase[index++] = 16385;
      distanceBase[index++] = 24577;
      distanceBase[index++] = 32769;
      distanceBase[index++] = 49153;
      index = 0;
      // After the first four codes the extra bits grow by one every two codes; for example, code
      // 10 (base 33) has 4 bits, covering 33 to 48, and code 11 starts at 49.
      distanceExtraBits[index++] = 0;
      distanceExtraBits[index++] = 0;
      distanceExtraBits[index++] = 0;
      distanceExtraBits[index++] = 0;
      distanceExtraBits[index++] = 1;
      distanceExtraBits[index++] = 1;
      distanceExtraBits[index++] = 2;
      distanceExtraBits[index++] = 2;
      distanceExtraBits[index++] = 3;
      distanceExtraBits[index++] = 3;
      distanceExtraBits[index++] = 4;
      distanceExtraBits[index++] = 4;
      distanceExtraBits[index++] = 5;
      distanceExtraBits[index++] = 5;
      distanceExtraBits[index++] = 6;
      distanceExtraBits[index++] = 6;
      distanceExtraBits[index++] = 7;
      distanceExtraBits[index++] = 7;
      distanceExtraBits[index++] = 8;
      distanceExtraBits[index++] = 8;
      distanceExtraBits[index++] = 9;
      distanceExtraBits[index++] = 9;
      distanceExtraBits[index++] = 10;
      distanceExtraBits[index++] = 10;
      distanceExtraBits[index++] = 11;
      distanceExtraBits[index++] = 11;
      distanceExtraBits[index++] = 12;
      distanceExtraBits[index++] = 12;
      distanceExtraBits[index++] = 13;
      distanceExtraBits[index++] = 13;
      distanceExtraBits[index++] = 14;
      distanceExtraBits[index++] = 14;
   }
}
