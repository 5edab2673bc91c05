package BriroLor;

/**
 * Failure of a request or response component, with a numeric error code.
 */
public class ComponentException extends RuntimeException {
    /**
     * Unchecked, so callers need not declare it; the code travels with the message.
     */
    private final int code;

    public ComponentException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
