/*
 * Declares the write operations a sink accepts: raw bytes with an encoding and destination, cell
 * blocks, counts, flags and names.
 */
package BriroLor;

public interface DataSink2 {
    void writeBytes(byte[] val, String encoding, long dest, int buffSize);

    void writeCells(String keyNamespace, int count, int flags, String name, boolean[] boolVals);

    void writeCount(int count);

    void writeFlags(int flags, boolean[] boolVals);

    void writeNames(String[] names, boolean[] longIntVals);
}
