package BriroLor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates a zlib stream, checking its two-byte header and an Adler-32 trailer over the inflated
 * output.
 */
public class ZlibInputStream extends DecompressingInputStream {

    /**
     * The trailer is four bytes long.
     */
    private static int headerSize = 4;
    private boolean headerRead = false;
    private Adler32Checksum adler = new Adler32Checksum();

    public ZlibInputStream(InputStream stream) throws IOException {
        this(stream, true);
    }

    public ZlibInputStream(InputStream stream, boolean readHeader) throws IOException {
        super(stream, new InflateDecoder(), 4096);

        if (readHeader) {
            readHeader();
        }
    }

    private void readHeader() throws IOException {
        int b1 = source.read();
        if (b1 == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }
        int b2 = source.read();
        if (b2 == -1) {
            throw new IOException("The ZLIB header is invalid.");
        }

        // The low nibble of the first byte is the method, and 8 means deflate.
        if ((b1 & 0xF) != 8) {
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");
        }

        // A value over 127 means the window field is above 7, i.e. a window larger than 32 KB.
        if (b1 > 127) {
            throw new IOException("Unsupported LZ77 window size.");
        }

        // Bit 5 of the second byte (FDICT) means a preset dictionary, which is refused.
        if ((b2 & 32) == 32) {
            throw new IOException("Dictionaries are not supported.");
        }

        // The two header bytes read as a big-endian number must be a multiple of 31, e.g. 0x78
        // 0x9C gives 30876, which is 31 × 996.
        if (((b1 << 8) + b2) % 31 != 0) {
            throw new IOException("FCHECK value is incorrect.");
        }

        // The two header bytes are added to the compressed count.
        compressedCount += 2L;

        this.headerRead = true;
    }

    public int read(byte[] b, int offset, int maxLen) throws IOException {
        if (!this.headerRead) {
            readHeader();
        }

        int numRead = super.read(b, offset, maxLen);

        // Feeds the checksum with the decompressed bytes just returned.
        adler.update(b, offset, numRead);

        return numRead;
    }

    protected void verifyChecksum() throws IOException {
        byte[] expectedChecksum = readTrailer(headerSize);
        byte[] checksum = this.adler.toBytes();

        // Compared byte by byte; the first mismatch raises error 127.
        for (int cycleIdx = 0; cycleIdx < expectedChecksum.length; cycleIdx++) {
            if (expectedChecksum[cycleIdx] != checksum[cycleIdx]) {
                throw new DecodeException(127, "The Adler-32 checksum is incorrect.");
            }
        }
    }
}
