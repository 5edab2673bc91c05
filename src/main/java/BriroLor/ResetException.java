package BriroLor;

/**
 * Failure to create or reset a digest, signature or key generator of a crypto provider.
 */
public class ResetException extends Exception {
    /**
     * Carries only a message; no cause is kept.
     */
    public ResetException(String message) {
        super(message);
    }
}
