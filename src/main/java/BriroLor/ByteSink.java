package BriroLor;

/**
 * Receives a range of bytes.
 */
interface ByteSink {

    public void write(byte[] data, int offset, int length);
}
