/*
 * TYPE gives a code for the kind of its argument: 2 text, 4 boolean, 16 error, 64 a range of more
 * than one cell, else 1.
 */
package BriroLor;

class TypeFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Object v = args[0];
        if (v instanceof AreaResult && ((AreaResult) v).size() > 1) {
            return Integer.valueOf(64);
        }
        // A one-cell range is typed by its value; numbers, null and dates all fall to the default
        // 1.
        v = v instanceof AreaResult ? ((AreaResult) v).getValue(0, 0) : v;
        return Integer.valueOf(v instanceof String ? 2 : v instanceof Boolean ? 4 : v instanceof ErrorValue ? 16 : 1);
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
        return "TYPE";
    }
}
