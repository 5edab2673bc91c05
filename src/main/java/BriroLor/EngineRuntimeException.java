package BriroLor;

/**
 * Unchecked form of an EngineException, thrown by the session facade.
 */
public class EngineRuntimeException extends RuntimeException {
    public EngineRuntimeException(Throwable cause) {
        // Keeps the wrapped exception's message, so callers see it without unwrapping.
        super(cause.getMessage(), cause);
    }
}
