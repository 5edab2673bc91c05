package BriroLor;

/**
 * Unchecked form of an ArchiveException, thrown by the archive facades.
 */
public class UncheckedArchiveException extends RuntimeException {
    public UncheckedArchiveException(Throwable cause) {
        // The cause's message is kept so the unchecked exception reads the same. cause must not be
        // null.
        super(cause.getMessage(), cause);
    }
}
