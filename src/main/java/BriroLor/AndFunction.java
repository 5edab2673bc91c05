/*
 * Computes the spreadsheet AND of 1 to 255 arguments, expanding area arguments into their values
 * and converting each value to boolean before folding it into a running result. The first error
 * value met, whether an argument or an area cell, is returned unchanged, and a value that does not
 * convert returns ErrorValue.VALUE.
 */
package BriroLor;

class AndFunction
        extends ScalarFunction {
    @Override
    public Object evaluate(Object[] params, EvalContext2 context) {
        boolean[] result = new boolean[1];
        boolean retVal = true;
        for (int n = 0; n < params.length; n++) {
            if ((params[n] instanceof AreaResult)) {
                Object[] values = ((AreaResult) params[n]).getValues(true);
                for (int i = 0; i < values.length; i++) {
                    if ((values[i] instanceof ErrorValue)) {
                        return values[i];
                    }

                    if (!ValueConverter.toBoolean(values[i], result, context.isRecalcOnOpen())) {
                        return ErrorValue.VALUE;
                    }

                    // There is no early exit on false, so later values are still checked and a
                    // later error still decides the result.
                    retVal &= result[0];
                }
            } else {
                if ((params[n] instanceof ErrorValue)) {
                    return params[n];
                }

                if (!ValueConverter.toBoolean(params[n], result, context.isRecalcOnOpen())) {
                    return ErrorValue.VALUE;
                }

                retVal &= result[0];
            }
        }

        return new Boolean(retVal);
    }

    @Override
    public String getName() {
        return "AND";
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }
}
