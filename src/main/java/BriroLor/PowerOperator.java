/*
 * Implements the "^" operator: both arguments are converted to doubles and left is raised to the
 * power of right, with error values for failures.
 */
package BriroLor;

class PowerOperator extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] left = new double[1];
        double[] right = new double[1];
        // If the first conversion fails the second is not tried; either failure yields
        // ErrorValue.VALUE.
        if (ValueConverter.toDouble(args[0], left, flags.isRecalcOnOpen()) && ValueConverter.toDouble(args[1], right, flags.isRecalcOnOpen())) {
            // 0^0 yields a #NUM! error
            return left[0] == 0.0 && right[0] == 0.0 ? ErrorValue.NUM : ValueConverter.fromDouble(Math.pow(left[0], right[0]));
        } else {
            return ErrorValue.VALUE;
        }
    }

    @Override
    public String getName() {
        return "^";
    }

    @Override
    public int getPrecedence() {
        return 4;
    }
}
