package BriroLor;

/**
 * Derives key bytes by repeatedly hashing a secret and a seed.
 */
public class Digest {

    /**
     * Shared empty array used in place of a null seed or an empty secret; it is never written to.
     */
    private static byte[] EMPTY = new byte[0];

    private String algorithm = "MD5";

    private String secret = "";

    /**
     * Stored by reference and not copied, so later changes to the caller's array change the
     * derivation.
     */
    private byte[] seed = new byte[0];

    /**
     * Gets the algorithm.
     * 
     * @return string, the algorithm
     */
    public String getAlgorithm()
    {
        return algorithm;
    }

    /**
     * Sets the algorithm.
     * 
     * @param algorithm
     *            string, the algorithm
     */
    public void setAlgorithm(String algorithm)
    {
        this.algorithm = algorithm;
    }

    /**
     * Gets the secret.
     * 
     * @return string, the secret
     */
    public String getSecret()
    {
        return secret;
    }

    /**
     * Sets the secret.
     * 
     * @param secret
     *            string, the secret
     */
    public void setSecret(String secret)
    {
        this.secret = secret;
    }

    /**
     * Gets the seed.
     * 
     * @return byte[], the seed
     */
    public byte[] getSeed()
    {
        return seed;
    }

    /**
     * Sets the seed.
     * 
     * @param seed
     *            byte[], the seed
     */
    public void setSeed(byte[] seed)
    {
        this.seed = seed;
    }

    /**
     * Fills the given arrays with key bytes derived using the specified algorithm, secret and seed.
     * 
     * @param one_or_both
     *            first byte array to fill, may be null
     * @param two_or_none
     *            second byte array to fill, may be null
     */
    public void transform(byte[] one_or_both, byte[] two_or_none) throws DigestException
    {
        transformInPlace(1, one_or_both, two_or_none, false);
    }

    /**
     * Fills the given arrays with key bytes derived using the specified algorithm, secret and seed.
     * 
     * @param iterations
     *            number of iterations
     * @param one_or_both
     *            first byte array to fill, may be null
     * @param two_or_none
     *            second byte array to fill, may be null
     */
    public void transform(int iterations, byte[] one_or_both, byte[] two_or_none) throws DigestException
    {
        transformInPlace(iterations, one_or_both, two_or_none, false);
    }

    /**
     * Fills the given arrays with key bytes derived using the specified algorithm, secret and seed. The first array
     * receives the first bytes, the second array the following ones.
     * 
     * @param iterations
     *            number of iterations
     * @param one_or_both
     *            first byte array to fill, may be null
     * @param two_or_none
     *            second byte array to fill, may be null
     * @param hmac
     *            pass true to hash the secret before the previous block
     */
    public void transformInPlace(int iterations, byte[] one_or_both, byte[] two_or_none, boolean hmac)
        throws DigestException
    {
        // The key is sized to both arrays together, so the second array gets the bytes that follow
        // the first: 8 and 16 bytes use key bytes 0-7 and 8-23.
        int key_length = 0;
        if (one_or_both != null) {
            key_length += one_or_both.length;
        }
        if (two_or_none != null) {
            key_length += two_or_none.length;
        }

        // With both arrays null the length is 0 and the key is empty, so nothing is copied.
        byte[] key = deriveKey(iterations, algorithm, secret, seed, key_length, hmac);

        int array_start = 0;
        if (one_or_both != null) {
            System.arraycopy(key, array_start, one_or_both, 0, one_or_both.length);
            array_start += one_or_both.length;
        }
        if (two_or_none != null) {
            System.arraycopy(key, array_start, two_or_none, 0, two_or_none.length);
            array_start += two_or_none.length;
        }
    }

    /**
     * Derives the key using the algorithm and iteration count, secret and seed and returns it.
     * 
     * @param iterations
     *            number of iterations
     * @param algorithm
     *            the digest algorithm name
     * @param secret
     *            string used to generate secrets
     * @param seed
     *            byte array with seed
     * @param len
     *            key length
     */
    public static byte[] deriveKey(int iterations, String algorithm, String secret, byte[] seed, int len)
        throws DigestException
    {
        return deriveKey(iterations, algorithm, secret, seed, len, false);
    }

    /**
     * Derives the key using the algorithm and iteration count, secret and seed and returns it.
     * 
     * @param iterations
     *            number of iterations
     * @param algorithm
     *            the digest algorithm name
     * @param secret
     *            string used to generate secrets
     * @param seed
     *            byte array with seed
     * @param len
     *            key length
     * @param hmac
     *            pass true to hash the secret before the previous block
     */
    public static byte[] deriveKey(int iterations, String algorithm, String secret, byte[] seed, int len, boolean hmac)
        throws DigestException
    {
        // instantiate digest object
        HashAlgorithm messageDigest = HashAlgorithm.getInstance(algorithm);
        // encode secret string
        byte[] secretKey = EMPTY;
        if (secret != null && secret.length() > 0) {
            secretKey = ByteUtils.fromString(secret);
        }
        // set seed to empty array if null
        if (seed == null) {
            seed = EMPTY;
        }
        // create destination array
        byte[] toReturn = new byte[len];
        /*
         * Hash the previous block, the secret and the seed until enough bytes are produced; each block is hashed again
         * for the given number of iterations.
         */
        byte[] seqBuffer = EMPTY;
        int seqIndex = 0;
        int destIndex = 0;
        // seqIndex is reset to 0 after each block, so every new block is copied from its start.
        for (int i = 0; destIndex < len; i++, seqIndex = 0) {
            messageDigest.reset();
            // The hmac flag only moves the previous block after the secret; the first block hashes
            // an empty previous block either way.
            if (!hmac) {
                messageDigest.digestTo(seqBuffer, seqIndex, seqBuffer.length, seqBuffer, 0);
            }
            messageDigest.digestTo(secretKey, 0, secretKey.length, secretKey, 0);
            if (hmac) {
                messageDigest.digestTo(seqBuffer, seqIndex, seqBuffer.length, seqBuffer, 0);
            }
            messageDigest.digestCopy(seed, 0, seed.length);
            seqBuffer = HmacRound.finish(messageDigest);
            // Extra iterations rehash only the block itself; iterations of 1 or less leave it
            // unchanged.
            for ( int j = 1; j < iterations; j++ ) {
                messageDigest.reset();
                seqBuffer = messageDigest.digest(seqBuffer);
            }
            // copy bytes to the destination array
            while (destIndex < len && seqIndex < seqBuffer.length) {
                toReturn[destIndex++] = seqBuffer[seqIndex++];
            }
        }
        // return array
        return toReturn;
    }
}
