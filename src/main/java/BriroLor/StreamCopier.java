/*
 * Compresses a byte stream into the LZW format marked by the 0x1f9d header and expands such
 * streams back, passing each written or decoded chunk to an optional progress listener.
 * Compression shares the static tables keys and codes, so compress is synchronized and resets keys
 * on every call. Codes are packed least-significant bit first and written in four-byte groups.
 * Decompression rebuilds the dictionary as byte arrays indexed by code, pulling variable-width
 * codes through BitReader.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class StreamCopier {
    /**
     * Open-addressed hash table sized above 65535, the largest primary index the probe can
     * produce; -1 marks a free slot, and a used slot holds fcode, the packed byte and prefix pair.
     */
    private static int[] keys = new int[69019];
    private static int[] codes = new int[69019];

    public static synchronized void compress(InputStream in, OutputStream out, ProgressBase dataListener, long totalBytesToBeRead) throws IOException {
        int maxBits = 16;
        int hsize = 69019;

        // header: magic 0x1f9d, then block mode with 16-bit codes
        out.write(31);
        out.write(157);
        out.write(144);

        // Every slot must be cleared because the static tables keep entries from an earlier call.
        for (int i = 0; i < hsize; i++) keys[i] = -1;

        long bitPos = 0;
        int bitsLeft = 0;
        long inCount = 0;

        int code;
        int ent = 0;

        boolean clear_flg = false;
        int code_width = 9;
        int maxcode = (1 << code_width);
        int free_code = 257;

        int fcode;
        int c;
        while ((c = in.read()) != -1) {

            c = (short) (c & 0xff);
            inCount++;

            // The first byte only seeds the current prefix ent; nothing is emitted until a second
            // byte arrives.
            if (inCount <= 1) {
                ent = c;
                continue;
            }

            // Width grows before the next code is emitted once free_code passes maxcode, e.g.
            // width 9 with maxcode 512 becomes width 10 with maxcode 1024 when free_code reaches
            // 513. At 16 bits maxcode is 65535, and the next overflow sets clear_flg, after which
            // no entries are added.
            if (clear_flg == false && free_code > maxcode) {
                if (code_width < maxBits) {
                    code_width++;
                    if (code_width >= maxBits) {
                        maxcode = (1 << code_width) - 1;
                    } else {
                        maxcode = (1 << code_width);
                    }
                } else {
                    clear_flg = true;
                }
            }

            // With ent at most 65535 and c at most 255 the XOR stays below 65536; fcode keeps c
            // and ent in separate bit ranges, so it identifies the pair exactly.
            code = (c << 8) ^ ent;
            fcode = ((c << 16) | ent);

            int delta;
            int tmp = code;
            if (keys[code] == -1 || keys[code] == fcode) {
                // nothing
            } else {
                // Secondary probing steps backwards by hsize - code - 1, wrapping modulo hsize,
                // until the pair or a free slot turns up.
                delta = hsize - code - 1;
                do {
                    if ((tmp -= delta) < 0) tmp += hsize;
                } while (keys[tmp] != fcode && keys[tmp] != -1);
            }

            int newcode = codes[tmp];
            // A hit extends the current match, so the loop continues with the longer prefix's
            // code.
            if (keys[tmp] != -1) {
                ent = newcode;
                continue;
            }

            code = tmp;
            long c_long = (long) ent;

            // On a miss, the code for the current prefix is appended above the pending bits.
            bitPos |= (c_long << bitsLeft);
            bitsLeft += code_width;

            // Once more than 32 bits are pending, the low 32 go out as four little-endian bytes;
            // e.g. 27 pending plus 9 gives 36, so four bytes are written and 4 bits remain.
            if (bitsLeft > 32) {
                byte[] tmpp = longToBytes(bitPos);

                int percentage = 0;
                if (totalBytesToBeRead != 0) {
                    percentage = (int) (inCount * 100 / totalBytesToBeRead);
                }

                if (dataListener != null) {
                    dataListener.onDataReceived(tmpp, "", inCount, percentage);
                }

                out.write(tmpp, 0 , tmpp.length);
                bitsLeft -= 32;
                bitPos >>= 32;
            }

            if (!clear_flg) {
                keys[code] = fcode;
                codes[code] = free_code++;
            }

            ent = c;
        }

        // After input ends, the last prefix is emitted and the leftover bits are flushed a byte at
        // a time, at most four bytes, with a final partial byte padded by zeros.
        if (inCount > 0) {
            long c_long = (long) ent;

            long v = c_long << bitsLeft;
            bitPos |= v;
            bitsLeft += code_width;
            if (bitsLeft > 32) {
                byte[] tmpp = longToBytes(bitPos);

                int percentage = 0;
                if (totalBytesToBeRead != 0) {
                    percentage = (int) (inCount * 100 / totalBytesToBeRead);
                }

                if (dataListener != null) {
                    dataListener.onDataReceived(tmpp, "", inCount, percentage);
                }

                out.write(tmpp, 0, tmpp.length);
                bitsLeft -= 32;
                bitPos >>= 32;
            }

            int ii = 0;
            while (bitsLeft > 0 && ii < 4) {
                byte ccc = (byte) (bitPos & 0xff);
                if (dataListener != null) {
                    int percentage = 0;
                    if (totalBytesToBeRead != 0) {
                        percentage = (int) (inCount * 100 / totalBytesToBeRead);
                    }
                    byte[] uuu = new byte[]{ccc};
                    dataListener.onDataReceived(uuu, "", inCount, percentage);
                }
                out.write(ccc);
                bitsLeft -= 8;
                bitPos >>= 8;
                ii++;
            }
        }

    }


    /* Byte Length = 4 */
    private static byte[] longToBytes(long val) {
        byte[] buff = new byte[4];
        for (int i = 0; i < 4; i++) {
            buff[i] = (byte) (val & 0xff);
            val >>>= 8;
        }
        return buff;
    }

    public static void decompress(InputStream stream, OutputStream decompressedData, ProgressBase dataListener, long totalBytesToBeRead) throws IOException {
        /* Verify the magic number 1f9d */

        BitReader bitIn = new BitReader();
        long bytesRead = 1;

        int MaxBits = 16;

        int e = stream.read();
        if (e < 0) {
            throw new CompressionException(102, "Unable to read magic number");
        }
        bytesRead++;

        int v1 = (e & 0xff) << 8;
        e = stream.read();
        if (e < 0) {
            throw new CompressionException(102, "Unable to read magic number");
        }
        int v2 = e & 0xff;
        // The two bytes form a big-endian value; 8093 is 0x1f9d.
        if ((v1 + v2) != 8093) {
            throw new CompressionException(102, "Invalid input magic number was 0x.");
        }
        bytesRead++;

        /* Verify the compression flags */


        int flags = stream.read();
        if (flags < 0) {
            throw new CompressionException(102, "Unable to read header");
        }

        // Bit 7 selects block mode with clear code 256, the low 5 bits give the maximum code
        // width, and bits 5 and 6 are rejected.
        boolean blockMode = (flags & 0x80) > 0;
        MaxBits = flags & 0x1f;

        if (MaxBits > 16) {
            throw new CompressionException(102, "Data compressed with " + MaxBits + " but can only handle 16.");
        }

        boolean extraHeader = (flags & 0x20) > 0;
        if (extraHeader) {
            // Not handled
            throw new CompressionException(102, "Header extension bit set");
        }
        boolean extraFlags = (flags & 0x40) > 0;
        if (extraFlags) {
            // Not handled
            throw new CompressionException(102, "Header bit 6 set");
        }

        int codeLength = 9;
        int maxCode = (1 << codeLength) - 1;

        /* Initialize the dictionary */
        boolean moreInput = true;
        int tabSuffixof = 1 << MaxBits;
        // Entry n holds the bytes for code n above 255; literal codes are never stored and decode
        // to their own byte.
        byte[][] firstCodes = new byte[tabSuffixof][];

        int nextCode = 256;
        if (blockMode) {
            nextCode = 257;
        }

        /* Read in and process the data */
        int next, code;
        byte[] prev = null;
        while (moreInput || bitIn.availableBits() >= codeLength) {
            // Widening mirrors the compressor; the reader is realigned with skipPadding and
            // compact at the old width before the wider codes are read.
            if (nextCode > maxCode && codeLength < MaxBits) {
                bitIn.skipPadding(codeLength);
                bitIn.compact();
                codeLength++;
                maxCode = (maxCode + 1) * 2 - 1;
            }

            // Bytes are fetched only when the buffered bits can't hold a full code; a fill
            // returning zero or less ends input.
            if (moreInput && bitIn.needsInput(codeLength)) {
                int nread = bitIn.fill(stream);
                bytesRead += (nread > 0 ? nread : 0);
                moreInput = nread > 0;
            }

            if (!moreInput && bitIn.availableBits() < codeLength) {
                break;
            }

            next = bitIn.readBits(codeLength);
            // Clear code: realign, drop the dictionary and restart at width 9 with new codes from
            // 257.
            if (blockMode && next == 256) {
                bitIn.skipPadding(codeLength);
                bitIn.compact();
                tabSuffixof = 1 << MaxBits;
                firstCodes = new byte[tabSuffixof][];
                nextCode = 257;
                codeLength = 9;
                maxCode = 511;
                prev = null;
                continue;
            }
            code = next;
            // A code may equal nextCode only for the case handled below; anything larger, or a
            // non-literal first code, is rejected.
            if (code >= firstCodes.length || code > nextCode || (code > 0xFF && prev == null)) {
                throw new CompressionException(102, "Invalid code in compressed data.");
            }

            byte[] codeData;
            if (code > 0xFF && (firstCodes[code] != null && firstCodes[code].length > 0)) {
                codeData = firstCodes[code];
            } else if (prev != null && code > 0xFF && (firstCodes[code] == null || firstCodes[code].length == 0)) {
                byte firstChar = prev[0];
                codeData = appendByte(prev, firstChar);
            } else {
                byte ccc2 = (byte) code;
                codeData = new byte[]{ccc2};
            }

            int percentage = 0;
            if (totalBytesToBeRead != 0) {
                percentage = (int) (bytesRead * 100 / totalBytesToBeRead);
            }

            if (dataListener != null) {
                dataListener.onDataReceived(codeData, "", bytesRead, percentage);
            }

            if (decompressedData != null) {
                decompressedData.write(codeData);
            }

            // Each code after the first defines nextCode as the previous string plus the first
            // byte of this one; a full table takes no more entries.
            if (prev != null) {
                if (nextCode < firstCodes.length) {
                    byte fchar = codeData[0];
                    byte[] xc = appendByte(prev, fchar);
                    firstCodes[nextCode++] = xc;
                }
            }
            prev = codeData;

        }



    }



    /**
     * Returns a new array one longer than right, with c as its last byte, leaving right unchanged.
     */
    private static byte[] appendByte(byte[] right, byte c) {
        byte[] arr = new byte[right.length + 1];
        for (int i = 0; i < right.length; i++) {
            arr[i] = right[i];
        }
        arr[right.length] = c;
        return arr;
    }

}
