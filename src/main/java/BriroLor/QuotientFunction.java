/*
 * Computes the integer part of a division of two arguments converted to doubles, giving a value
 * error when either fails to convert and a division error for a zero divisor.
 */
package BriroLor;

class QuotientFunction extends ScalarFunction {

    @Override
    public Object evaluate(Object[] args, EvalContext2 context) {

        double[] dummy = new double[1];

        if (!ValueConverter.toDouble(args[0], dummy, context.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }

        double dividend = dummy[0];

        if (!ValueConverter.toDouble(args[1], dummy, context.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }

        double divisor = dummy[0];

        if (divisor == 0.0) {
            return ErrorValue.DIV_ZERO;
        }

        // The cast drops the fraction toward zero: 7 / 2 gives 3, and -7 / 2 gives -3.
        return new Integer((int)(dividend/divisor));
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "QUOTIENT";
    }

}
