/*
 * Spreadsheet OR: true when any argument value, with ranges expanded into their cells, converts to
 * true. An error value among them is returned at once, and a value that won't convert gives
 * ErrorValue.VALUE.
 */
package BriroLor;

class OrFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        boolean[] value = new boolean[1];
        boolean result = false;
        for (Object arg : args) {
            Object[] values = arg instanceof AreaResult ? ((AreaResult) arg).getValues(true) : new Object[] { arg };
            for (Object v : values) {
                if (v instanceof ErrorValue) {
                    return v;
                }
                // The converted boolean comes back through value[0]; a false return means the
                // value could not be converted.
                if (!ValueConverter.toBoolean(v, value, flags.isRecalcOnOpen())) {
                    return ErrorValue.VALUE;
                }
                result |= value[0];
            }
        }
        return Boolean.valueOf(result);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public String getName() {
        return "OR";
    }
}
