package BriroLor;

import java.security.MessageDigest;

/**
 * A hash over the JDK's MessageDigest, fed in blocks or all at once.
 */
public class DigestBase {
    protected MessageDigest digest;
    private byte[] hash = null;

    public DigestBase(MessageDigest digest) {
        this.digest = digest;
    }

    public void initialize() {
        digest.reset();
        hash = null;
    }

    public int transformBlock(byte[] input, int offset, int count, byte[] output, int outputOffset) {
        digest.update(input, offset, count);
        if (output != null && (output != input || outputOffset != offset)) {
            System.arraycopy(input, offset, output, outputOffset, count);
        }
        return count;
    }

    public byte[] transformFinalBlock(byte[] input, int offset, int count) {
        digest.update(input, offset, count);
        hash = digest.digest();
        byte[] copy = new byte[count];
        System.arraycopy(input, offset, copy, 0, count);
        return copy;
    }

    public byte[] getHash() {
        return hash;
    }

    public byte[] computeHash(byte[] data) {
        initialize();
        transformFinalBlock(data, 0, data.length);
        return hash;
    }
}
