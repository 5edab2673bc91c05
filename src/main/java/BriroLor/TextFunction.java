/*
 * Spreadsheet T function of exactly one argument: text and error values pass through unchanged,
 * and any other value becomes empty text.
 */
package BriroLor;

/**
 * T: the value when it is text, else empty text.
 */
class TextFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // A range counts as its cell at row 0, column 0, so T of a range tests only that one
        // value.
        Object v = args[0] instanceof AreaResult ? ((AreaResult) args[0]).getValue(0, 0) : args[0];
        return v instanceof String || v instanceof ErrorValue ? v : "";
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "T";
    }
}
