package BriroLor;

/**
 * A byte-oriented interface for write access to byte buffers and streams.
 *
 */
interface ByteWriter
{
    /**
     * Writes a block of data.
     *
     * @param buffer A byte array containing the bytes to be written.
     * @param offset The offset at which the bytes to be written begin.
     * @param length The number of bytes to write.
     */
    void write(byte[] buffer, int offset, int length);

    /**
     * Returns the current position at which bytes are written.
     *
     * @return The current position at which bytes are written.
     */
    long getPosition();
}
