/*
 * ISODD: passes errors through and gives VALUE when conversion fails. Taking the absolute value
 * first matters, because in Java -3 % 2 is -1, which would fail the == 1 test. ISODD(-3.2) uses 3
 * and is true.
 */
package BriroLor;

class IsOddFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] d = new double[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        if (!ValueConverter.toDouble(args[0], d, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        return Boolean.valueOf((long) Math.floor(Math.abs(d[0])) % 2 == 1);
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
        return "ISODD";
    }
}
