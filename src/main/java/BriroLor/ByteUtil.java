package BriroLor;

/**
 * Shared empty byte array of the zip encryption and key derivation code.
 */
public class ByteUtil {
    /**
     * Length zero, so sharing one instance cannot leak writes between users.
     */
    public static final byte[] EMPTY_BYTES = new byte[0];
}
