package BriroLor;

/**
 * Shared values of the certificate and proxy code.
 */
public class Constants2 {
    public static final byte[] EMPTY_BYTES = new byte[0];

    /** The operating system, named where a platform lacks a function. */
    public static String platformName() {
        // Falls back to "this platform" when os.name is unset, so messages still read.
        return System.getProperty("os.name", "this platform");
    }
}
