/*
 * Implements POWER on exactly two arguments, returning Math.pow of their double conversions
 * through fromDouble. For example, 2 and 10 give 1024.
 */
package BriroLor;

class PowerFunction
        extends ScalarFunction {
    /**
     * Raises the first argument to the second; either failing to convert gives #VALUE!.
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

        return ValueConverter.fromDouble(Math.pow(lArg[0], rArg[0]));
    }

    @Override
    public String getName() {
        return "POWER";
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    /**
     * Unlike the 2-argument bounds above, this answers true only for a count of 1.
     */
    @Override
    public boolean acceptsArgument(int count) {
        return count == 1;
    }
}
