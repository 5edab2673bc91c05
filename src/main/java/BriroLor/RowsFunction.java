/*
 * ROWS gives the row count of an area argument. Any other value that is not an error counts as one
 * row, and an error passes through.
 */
package BriroLor;

class RowsFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (args[0] instanceof AreaResult) {
            return Integer.valueOf(((AreaResult) args[0]).getRowCount());
        }
        // A scalar such as 7 gives 1.
        return args[0] instanceof ErrorValue ? args[0] : Integer.valueOf(1);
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
        return "ROWS";
    }

    @Override
    public boolean resolvesReferences() {
        return false;
    }
}
