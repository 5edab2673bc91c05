/*
 * Callback interface receiving a byte range, given as an array, a start offset and a length, from
 * a producer.
 */
package BriroLor;

interface ByteSink2 {
    void write (byte[] buffer, int offset, int length);
}
