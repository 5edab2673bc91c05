package BriroLor;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1, the hash of the encrypted package's key derivation.
 */
public class HashFunction extends DigestBase {
    public HashFunction() throws NoSuchAlgorithmException {
        // Throws NoSuchAlgorithmException when the platform has no SHA-1 provider.
        super(MessageDigest.getInstance("SHA-1"));
    }
}
