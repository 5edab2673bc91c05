/*
 * Shared constants: bit flags 1 and 4, and a buffer size of 512.
 */
package BriroLor;

class OpenFlags {
    public static final int FLAG_BASIC = 1;
    public static final int BUFFER_SIZE = 512;

    public static final int FLAG_EXTENDED = 4;
}
