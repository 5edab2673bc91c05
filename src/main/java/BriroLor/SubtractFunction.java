/*
 * The binary minus operator subtracts the second operand from the first through the shared
 * arithmetic conversion, at precedence 2.
 */
package BriroLor;

class SubtractFunction extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return ValueConverter.arithmetic(args[0], args[1], flags, (a, b) -> a - b);
    }

    @Override
    public String getName() {
        return "-";
    }

    @Override
    public int getPrecedence() {
        return 2;
    }
}
