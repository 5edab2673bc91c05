package BriroLor;

/**
 * Bits read least significant first, as a prefix-code decoder takes them.
 */
interface BitInput {
    /**
     * Returns the next n bits without consuming them, or -1 when fewer than n are left.
     */
    public int peekBits(int n);

    /**
     * Consumes the next n bits, the ones peekBits(n) just returned.
     */
    public void dropBits(int n);

    /**
     * Bits still to read, counting any already loaded but not dropped.
     */
    public int availableBits();
}
