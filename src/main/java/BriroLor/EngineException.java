package BriroLor;

/**
 * Failure of the session engine, with a numeric error code.
 */
public class EngineException extends Exception {
    /**
     * The numeric error code, kept apart from the message.
     */
    private final int code;

    public EngineException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
