/*
 * Implements SUMSQ over 1 to 30 arguments, adding the square of each argument and of each value
 * inside area arguments, then returning the total through fromDouble. The first error value met is
 * returned unchanged.
 */
package BriroLor;

class SumSqFunction
        extends ScalarFunction {
    @Override
    public Object evaluate(Object[] params, EvalContext2 context) {
        double[] result = new double[1];
        double retVal = 0.0D;
        for (int n = 0; n < params.length; n++) {
            if ((params[n] instanceof AreaResult)) {
                Object[] values = ((AreaResult) params[n]).getValues(false);
                for (int i = 0; i < values.length; i++) {
                    if ((values[i] instanceof ErrorValue)) {
                        return values[i];
                    }

                    // Values that fail conversion are skipped rather than rejected, so 3, 4 and an
                    // unconvertible value give 25.
                    if (ValueConverter.toDouble(values[i], result, context.isRecalcOnOpen())) {
                        retVal += result[0] * result[0];
                    }
                }
            } else {
                if ((params[n] instanceof ErrorValue)) {
                    return params[n];
                }

                if (ValueConverter.toDouble(params[n], result, context.isRecalcOnOpen())) {
                    retVal += result[0] * result[0];
                }
            }
        }

        return ValueConverter.fromDouble(retVal);
    }

    @Override
    public String getName() {
        return "SUMSQ";
    }

    @Override
    public int getMaxArgs() {
        return 30;
    }

    @Override
    public boolean acceptsArgument(int count) {
        return count > 0;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }
}
