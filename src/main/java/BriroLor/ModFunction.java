/*
 * Computes MOD of two arguments. It returns the VALUE error when either argument fails numeric
 * conversion, and DIV_ZERO for a zero divisor.
 */
package BriroLor;

class ModFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double dblNum = 0;
        double dblDen = 0;
        double[] dbl = new double[1];

        if (!ValueConverter.toDouble(args[0], dbl, flags.isRecalcOnOpen())) {
            return (ErrorValue.VALUE);
        }
        dblNum = dbl[0];
        if (!ValueConverter.toDouble(args[1], dbl, flags.isRecalcOnOpen())) {
            return (ErrorValue.VALUE);
        }
        dblDen = dbl[0];

        if (dblDen == 0) {
            return (ErrorValue.DIV_ZERO);
        } else {
            // With Randoms.floor(2.33) giving 2, MOD(7, 3) is 7 - 3*2 = 1.
            double dblResult = dblNum - (dblDen * Randoms.floor((dblNum / dblDen)));
            return (new Double(dblResult));
        }
    }

    @Override
    public int getMinArgs() {
        return (2);
    }

    @Override
    public int getMaxArgs() {
        return (2);
    }

    @Override
    public String getName() {
        return ("MOD");
    }
}
