package BriroLor;

/**
 * Failure while encoding, decoding or checking protected data, with a numeric error code.
 */
public class CryptoException2 extends RuntimeException {
    private final int code;

    public CryptoException2(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException2(Throwable cause) {
        super(describe(cause), cause);
        // Only another CryptoException2 passes its code on; any other cause gives 0.
        this.code = cause instanceof CryptoException2 ? ((CryptoException2) cause).code : 0;
    }

    public int getCode() {
        return code;
    }

    /** The message of a failure, or its class name when it has none. */
    public static String describe(Throwable e) {
        String message = e.getMessage();
        return message == null || message.length() == 0 ? e.toString() : message;
    }

    public static String messageOf(Throwable e) {
        return describe(e);
    }

    /** The failure with its type and the chain of its causes, for logs and system errors. */
    public static String getDetails(Throwable e) {
        StringBuffer details = new StringBuffer(e.toString());
        // Each cause is appended by its toString, which gives its type and message; the loop ends
        // at the root cause.
        for (Throwable cause = e.getCause(); cause != null; cause = cause.getCause())
            details.append("\nCaused by: ").append(cause);
        return details.toString();
    }
}
