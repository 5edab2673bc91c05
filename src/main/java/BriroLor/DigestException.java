package BriroLor;

/**
 * Failure of a digest or keyed hash, with a numeric error code.
 */
public class DigestException extends Exception {
    private final int code;

    public DigestException(int code, String message) {
        super(message);
        this.code = code;
    }

    public DigestException(String message) {
        this(0, message);
    }

    public int getCode() {
        return code;
    }

    /** The message of a failure, or its class name when it has none. */
    public static String describe(Throwable e) {
        String message = e.getMessage();
        return message == null || message.length() == 0 ? e.toString() : message;
    }
}
