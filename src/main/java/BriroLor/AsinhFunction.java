/*
 * Computes ASINH of its single operand. The operand is converted to a double, and a failed
 * conversion yields the VALUE error; otherwise the result is ln(x + √(x² + 1)).
 */
package BriroLor;

class AsinhFunction extends ScalarFunction {

    @Override
    public Object evaluate(Object[] operands, EvalContext2 flags) {
        double[] rv = new double[1];
        boolean first = ValueConverter.toDouble(operands[0], rv, flags.isRecalcOnOpen());
        if (!first) {
            return ErrorValue.VALUE;
        }

        // For x = 0 this gives ln(0 + 1) = 0.
        double val = (Math.log(rv[0] + Math.sqrt(rv[0] * rv[0] + 1)));
        return ValueConverter.fromDouble(val);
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
        return "ASINH";
    }
}
