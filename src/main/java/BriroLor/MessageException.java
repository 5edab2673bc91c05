package BriroLor;

/**
 * Failure of a messaging or transfer component, with a numeric error code.
 */
public class MessageException extends RuntimeException {
    private final int code;

    public MessageException(int code, String message) {
        super(message);
        this.code = code;
    }

    public MessageException(Throwable cause) {
        // Wrapping a MessageException keeps its code; any other cause gives code 0.
        this(cause, getCodeOf(cause), describe(cause));
    }

    public MessageException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The code of a MessageException, 0 for any other failure. */
    public static int getCodeOf(Throwable e) {
        return e instanceof MessageException ? ((MessageException) e).code : 0;
    }

    /** The message of a failure, or its class name when it has none. */
    public static String describe(Throwable e) {
        String message = e.getMessage();
        // An empty or missing message falls back to toString, which starts with the class name.
        return message == null || message.length() == 0 ? e.toString() : message;
    }
}
