/*
 * Wraps an input stream so bulk reads feed an optional CRC that is compared with the expected
 * value on close; single-byte reads and available() are refused.
 */
package BriroLor;

import java.io.IOException;
import java.io.InputStream;

class CrcCheckedInputStream extends InputStream
{
	InputStream input;
	CrcCalculator crc;
	int expectedCrc;

	public CrcCheckedInputStream(InputStream is, int nCrc, boolean p_bCheck)
	{
		this.input = is;
		if (p_bCheck)
		{
			this.crc = new CrcCalculator();
			this.expectedCrc = nCrc;
		}
	}

	public int available() throws IOException
	{
		throw new IOException("Method not supported");
	}

	public int read() throws IOException
	{
		throw new IOException("Method not supported");
	}

	public long skip(long n) throws IOException
	{
		return input.skip(n);
	}

	public int read(byte[] p_bufData, int nOffset, int nLength) throws IOException
	{
		int nCompressedSize = input.read(p_bufData, nOffset, nLength);
		if (crc != null)
		{
			crc.update(p_bufData, nOffset, nCompressedSize);
		}
		return nCompressedSize;
	}

	public void close() throws IOException
	{
		input.close();
		// The underlying stream is closed before the comparison, so it is released even when a
		// checksum mismatch throws.
		if (crc != null && expectedCrc != crc.getValue())
		{
			throw new ArchiveException(127, "The CRC checksum is incorrect.");
		}
	}
}
