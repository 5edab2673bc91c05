package BriroLor;

import belvomex.RSBException;

/**
 * An expression the expr formatter cannot parse; the message shows where.
 */
public class InvalidExpressionException extends RSBException {
    private static final long serialVersionUID = 1L;

    public InvalidExpressionException(String message) {
        // Reported under the name expr, the formatter that parses expressions.
        super("expr", message);
    }
}
