package BriroLor;

/**
 * An operator on the parser's stack. The precedence runs from comparisons (0) to the unary
 * operators (5); the separators have -1, so they stop the reduction of the stack.
 */
abstract class Operator extends BaseFunction {
    public static final Operator OPEN_PAREN = new OpenParen("(");
    public static final Operator CLOSE_PAREN = new OpenParen(")");
    public static final Operator COMMA = new CommaSeparator();

    /**
     * The -1 here is below every operator's precedence, so an object that keeps it ends a stack
     * reduction.
     */
    public int getPrecedence() {
        return -1;
    }
}
