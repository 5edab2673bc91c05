package BriroLor;

import java.io.IOException;

/**
 * Receives a range of bytes.
 */
interface ByteSink {

    public void write(byte[] data, int offset, int length) throws IOException;

    public void writeByte(byte value) throws IOException;

    public void flush() throws IOException;

    /**
     * Called when a unit of output is complete.
     */
    public void finish() throws IOException;
}
