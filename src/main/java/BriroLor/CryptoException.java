package BriroLor;

/**
 * Failure of a component, with a numeric error code beside the message.
 */
public class CryptoException extends RuntimeException {
    private final int code;

    public CryptoException(int code, String message) {
        super(message);
        this.code = code;
    }

    public CryptoException(Throwable cause) {
        // The code of a wrapped CryptoException is kept; any other cause gives 0. The message
        // falls back to the class name when empty.
        this(cause, getCodeOf(cause), describe(cause));
    }

    public CryptoException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of a CryptoException, 0 for any other failure. */
    public static int getCodeOf(Throwable e) {
        // Only this class carries a code, so a cause of any other type reads as 0.
        return e instanceof CryptoException ? ((CryptoException) e).code : 0;
    }

    /** The message of a failure, or its class name when it has none. */
    public static String describe(Throwable e) {
        String message = e.getMessage();
        return message == null || message.length() == 0 ? e.toString() : message;
    }

    public static String messageOf(Throwable e) {
        return describe(e);
    }

    public static String getMessageOf(Throwable e) {
        return describe(e);
    }
}
