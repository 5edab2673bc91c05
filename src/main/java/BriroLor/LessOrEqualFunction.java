/*
 * Operator <=: true when ValueConverter.compare orders the first argument at or before the second.
 */
package BriroLor;

class LessOrEqualFunction extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Boolean.valueOf(ValueConverter.compare(args[0], args[1]) <= 0);
    }

    @Override
    public String getName() {
        return "<=";
    }

    @Override
    public int getPrecedence() {
        return 0;
    }
}
