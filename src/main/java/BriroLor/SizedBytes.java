/*
 * Reads a byte array prefixed by its length: first an int count, then that many bytes.
 */
package BriroLor;

class SizedBytes
{
    public int count = 0;
    public byte[] bytes = Constants2.EMPTY_BYTES;

    SizedBytes(InputReader reader)
    {
        count = reader.readInt();
        bytes = reader.readBytes(count);
    }
}
