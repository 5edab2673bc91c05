/*
 * Implements COLUMN, which gives the 1-based column number of the first column of a reference.
 * Called with no argument, it gives the column of the formula's own cell. An argument that is an
 * array or not a reference yields a VALUE error, but an incoming error value passes through
 * unchanged.
 */
package BriroLor;

class ColumnFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (!(args[0] instanceof AreaResult) || ((AreaResult) args[0]).isArray()) {
            return args[0] instanceof ErrorValue ? args[0] : ErrorValue.VALUE;
        }
        // The start column is 0-based, so for C5:E7 the start column is 2 and the result is 3.
        return Integer.valueOf(((AreaResult) args[0]).getArea().getStartCol() + 1);
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "COLUMN";
    }

    @Override
    public boolean resolvesReferences() {
        return false;
    }

    @Override
    public boolean isStateless() {
        return false;
    }

    /** Without a reference, the column of the formula's own cell. */
    @Override
    public Object evaluateWithContext(Object[] args, int row, int col, Worksheet sheet) {
        // The position of the formula's cell comes in as col, so a formula in column B gives 1 + 1
        // = 2.
        return args.length == 0 ? Integer.valueOf(col + 1) : evaluate(args, sheet.getWorkbook().getEvalContext());
    }
}
