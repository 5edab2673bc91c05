package BriroLor;

/**
 * Failure of an archive, compression or crypto-provider component, with a numeric error code.
 */
public class ArchiveException extends RuntimeException {
    private final int code;

    public ArchiveException(int code, String message) {
        super(message);
        this.code = code;
    }

    public ArchiveException(Throwable cause) {
        this(cause, getCodeOf(cause), describe(cause));
    }

    public ArchiveException(Throwable cause, int code, String message) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public int getErrorCode() {
        return code;
    }

    /** The code of a ArchiveException, 0 for any other failure. */
    public static int getCodeOf(Throwable e) {
        return e instanceof ArchiveException ? ((ArchiveException) e).code : 0;
    }

    /** The message of a failure, or its class name when it has none. */
    public static String describe(Throwable e) {
        String message = e.getMessage();
        return message == null || message.length() == 0 ? e.toString() : message;
    }

    public static String messageOf(Throwable e) {
        return describe(e);
    }
}
