/*
 * Implements the spreadsheet N function. It takes exactly one argument and uses the top-left cell
 * of an area. Errors pass through unchanged. Numbers, booleans and dates become a double, and
 * anything else becomes 0.
 */
package BriroLor;

class NFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] d = new double[1];
        Object value = args[0] instanceof AreaResult ? ((AreaResult) args[0]).getValue(0, 0) : args[0];
        if (value instanceof ErrorValue) {
            return value;
        }
        boolean numeric = value instanceof Number || value instanceof Boolean || value instanceof java.util.Date;
        return Double.valueOf(numeric && ValueConverter.toDouble(value, d, flags.isRecalcOnOpen()) ? d[0] : 0);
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
        return "N";
    }
}
