package BriroLor;

/**
 * Failure while decoding or encoding data, with a numeric error code.
 */
public class DecodeException extends RuntimeException {
    private final int code;

    public DecodeException(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * The code is given, not taken from the cause. The cause stays attached for stack traces.
     */
    public DecodeException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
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
