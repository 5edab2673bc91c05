package BriroLor;

import belvomex.RSBException;

/**
 * Failure of an Excel operation, reported to the script as an error with the code "excel".
 */
public class ExcelException extends RSBException {
    public ExcelException(String message) {
        super("excel", message);
    }

    public ExcelException(Throwable cause) {
        // An engine error keeps its own code. Anything else reports under "excel".
        super(cause instanceof RSBException ? ((RSBException) cause).getCode() : "excel", CryptoException.describe(cause));
        // super takes only the code and the message, so the cause is attached here.
        initCause(cause);
    }
}
