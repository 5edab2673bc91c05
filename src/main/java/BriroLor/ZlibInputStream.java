/*
 * Inflates a zlib-wrapped stream. The two-byte header is checked either in the constructor (strict
 * mode) or on the first read. Every block returned by read feeds a running Adler-32 checksum, and
 * at stream end onEnd compares that checksum with the four-byte footer.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

public class ZlibInputStream extends DecompressingInputStream
{
    private static int checksumSize = 4;

    private boolean headerRead = false;
    private Adler32Checksum checksum;

    public ZlibInputStream(InputStream src) throws IOException
    {
        this(src, true);
    }

    public ZlibInputStream(InputStream src, boolean strictMode) throws IOException
    {
        super(src, new InflateEngine(), 4096);
        checksum = new Adler32Checksum();
        if (strictMode)
            readHeader();
    }

    private void readHeader() throws IOException
    {
        int header1 = source.read();
        if (header1 == -1)
            throw new IOException("The ZLIB header is invalid.");

        int header2 = source.read();
        if (header2 == -1)
            throw new IOException("The ZLIB header is invalid.");

        // The low four bits of the first byte must be 8, the deflate method; a first byte above
        // 127 means a window field over 7.
        if ((header1 & 15) != 8)
            throw new IOException("Unsupported compression algorithm, or stream is not in zlib format.");

        if (header1 > 127)
            throw new IOException("Unsupported LZ77 window size.");

        if ((header2 & 32) == 32)
            throw new IOException("Dictionaries are not supported.");

        // Read as a big-endian 16-bit number, the two bytes must divide by 31; for example, 0x78
        // 0x9C gives 30876 = 31 × 996.
        if ( ( (header1 << 8) + header2) % 31 != 0)
            throw new IOException("FCHECK value is incorrect.");

        totalRead += 2;
        headerRead = true;
    }

    public int read(byte[] rawBytes, int index, int length) throws IOException
    {
        if (!headerRead)
            readHeader();

        int decBytes = super.read(rawBytes, index, length);
        // The checksum covers exactly the bytes handed to the caller.
        checksum.update(rawBytes, index, decBytes);
        return decBytes;
    }

    protected void onEnd() throws IOException
    {
        byte[] givenValue = readFooter(ZlibInputStream.checksumSize);
        byte[] calculatedValue = checksum.getValue();
        for (int i = 0; i < givenValue.length; i++)
        {
            if (givenValue[i] != calculatedValue[i])
                throw new CryptoException(127, "The Adler-32 checksum is incorrect.");
        }
    }
}
