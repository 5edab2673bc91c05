/*
 * Holds one constant text of a formula. Evaluation returns it unchanged at any cell, and render
 * writes it back as a quoted literal.
 */
package BriroLor;

/**
 * A text constant in a formula.
 */
class StringLiteralExpr extends AbstractNode {
    private String value;

    public StringLiteralExpr(String value) {
        this.value = value;
    }

    @Override
    protected Object executeInternal(int row, int col, Worksheet sheet, StateFlags state) {
        return value;
    }

    @Override
    public String render(int row, int col, EvalContext2 flags) {
        // Inner quotes are doubled, so say "x" renders as "say ""x""".
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return new StringLiteralExpr(value);
    }
}
