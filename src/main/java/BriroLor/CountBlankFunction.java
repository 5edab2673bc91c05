/*
 * COUNTBLANK: counts the null or empty-text values of one area argument.
 */
package BriroLor;

class CountBlankFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // A non-area argument is not counted: an error passes through, and anything else gives
        // ErrorValue.VALUE.
        if (!(args[0] instanceof AreaResult)) {
            return args[0] instanceof ErrorValue ? args[0] : ErrorValue.VALUE;
        }
        int count = 0;
        for (Object v : ((AreaResult) args[0]).getValues(false)) {
            // Only null and "" count, so zero or a single space does not.
            if (v == null || "".equals(v)) {
                count++;
            }
        }
        return Integer.valueOf(count);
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
        return "COUNTBLANK";
    }
}
