package BriroLor;

import belvomex.RSBException;

/**
 * A script element that is misplaced or malformed, found while the script is read.
 */
public class FormatException extends RSBException {
    private final ContextInfo element;

    public FormatException(String code, String message, ContextInfo element) {
        super(code, message);
        this.element = element;
    }

    public ContextInfo getElement() {
        return element;
    }
}
