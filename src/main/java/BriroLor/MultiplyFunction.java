/*
 * Implements the * operator at precedence 3, converting both operands to double and returning
 * their product through fromDouble.
 */
package BriroLor;

class MultiplyFunction
        extends FormulaFunction {
    /**
     * Multiplies two arguments; either failing to convert gives #VALUE!.
     */
    @Override
    public Object evaluate(Object[] params, EvalContext2 context) {
        double[] lArg = new double[1];
        double[] rArg = new double[1];
        if (!ValueConverter.toDouble(params[0], lArg, context.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        if (!ValueConverter.toDouble(params[1], rArg, context.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }

        // For example, 2.5 and 4 give 10.0. Each conversion is given the context's isRecalcOnOpen
        // flag.
        return ValueConverter.fromDouble(lArg[0] * rArg[0]);
    }

    @Override
    public int getPrecedence() {
        return 3;
    }

    @Override
    public String getName() {
        return "*";
    }
}
