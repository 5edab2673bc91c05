package BriroLor;

/**
 * Digest whose result is the concatenation of the results of two underlying digests.
 */
public class DualDigest extends HashAlgorithm {
    
    /**
     * Contains a digest object.
     */
    private HashAlgorithm primary;
    
    /**
     * Contains a digest object.
     */
    private HashAlgorithm secondary;

    /**
     * Creates a new <code>DualDigest</code> instance.
     */
    public DualDigest() {
        // 36 bytes = 16 from MD5 followed by 20 from SHA-1.
        hashBits = 36 * 8;

        // If creating a digest fails, the error is ignored and the fields stay null, so later
        // updates throw NullPointerException.
        try {
            initDigests();
        } catch (Exception exception) {

            // exception requires no operation
        }
    }

    /**
      * Updates both digests using the specified byte array.
      */
    protected void updateBlock(byte[] byArray, int n, int n2) throws CryptoException {
        if (byArray == null) {
            throw new ArgumentNullException("data");
        }

        // The input array is also passed as the output buffer, so each digest only reads the block
        // and the data is unchanged.
        primary.transformBlock(byArray, n, n2, byArray, n);
        secondary.transformBlock(byArray, n, n2, byArray, n);
    }

    /**
     * Finishes both digests and returns their results one after the other.
     */
    protected byte[] finishDigest() throws CryptoException {
        // An empty final block only closes each digest; all data came from updateBlock.
        byte[] returnBytes = new byte[0];
        primary.transformFinalBlock(returnBytes, 0, returnBytes.length);
        secondary.transformFinalBlock(returnBytes, 0, returnBytes.length);
        byte[] result1 = HashHelper.getHash(primary);
        byte[] result2 = HashHelper.getHash(secondary);
        hashValue = new byte[hashBits / 8];
        System.arraycopy(result1, 0, hashValue, 0, result1.length);
        System.arraycopy(result2, 0, hashValue, result1.length, result2.length);

        return hashValue;
    }

    /**
     * Creates the two underlying digests.
     *
     * @throws CryptoException if an error occurs
     */
    public void initDigests() throws CryptoException {
        this.primary = new Md5Digest();

        this.secondary = HashAlgorithm.create("SHA1");
    }
}
