package BriroLor;

/**
 * An error in parsing or calculating formulas, with one of the CellChangeManager codes.
 */
class FormulaException extends RuntimeException {
    /**
     * Stays 0 unless the constructor taking a code is used.
     */
    private int code;

    /**
     * Used by nodes that do not support an operation.
     */
    public FormulaException() {
        super("The operation is not supported by this node.");
    }

    public FormulaException(String message) {
        super(message);
    }

    public FormulaException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
