/*
 * Callbacks for byte, data, file and name events; three of them take a one-element cancel array
 * that the implementer can write to.
 */
package BriroLor;

public interface ByteWriterCallbacks {
    void onBytes(int count, boolean[] cancel);

    void onByte(int value);

    void onFile(String name, int offset, int length, String type, boolean[] cancel);

    void onNames(String[] names, boolean[] cancel);

    void onData(byte[] data, String name, long position, int length);
}
