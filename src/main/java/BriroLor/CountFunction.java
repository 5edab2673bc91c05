/*
 * COUNT over 1 to 255 arguments, each either an area or a single value.
 */
package BriroLor;

class CountFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // Counts numbers and dates; given directly, also what reads as a number. Errors are not counted.
        int count = 0;
        double[] d = new double[1];
        for (Object arg : args) {
            if (arg instanceof AreaResult) {
                for (Object v : ((AreaResult) arg).getValues(true)) {
                    // Inside an area only a Number or a Date counts, so a cell holding the text
                    // "2" is skipped.
                    if (v instanceof Number || v instanceof java.util.Date) {
                        count++;
                    }
                }
            } else if (arg != null && arg != AbstractNode.UNDEFINED && ValueConverter.toDouble(arg, d, flags.isRecalcOnOpen())) {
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
        return 255;
    }

    @Override
    public String getName() {
        return "COUNT";
    }
}
