package BriroLor;

/**
 * Unchecked form of a component's checked exception, thrown by the facades whose methods declare none.
 */
public class AgentRuntimeException extends RuntimeException {
    public AgentRuntimeException(Throwable cause) {
        // The cause's message is kept, so the wrapper reads like the exception it wraps.
        super(cause.getMessage(), cause);
    }
}
