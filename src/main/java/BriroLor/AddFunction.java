/*
 * Binary formula operator "+" of precedence 2, adding its two arguments through
 * ValueConverter.arithmetic with Double::sum.
 */
package BriroLor;

class AddFunction extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return ValueConverter.arithmetic(args[0], args[1], flags, Double::sum);
    }

    @Override
    public String getName() {
        return "+";
    }

    @Override
    public int getPrecedence() {
        return 2;
    }
}
