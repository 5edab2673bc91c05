/*
 * Comma (union) operator of precedence 6: flattens all its operands, ranges and plain values
 * alike, into a one-row AreaResult.
 */
package BriroLor;

class UnionOperator extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // The values of both ranges, one after the other, in a single row.
        java.util.List<Object> values = new java.util.ArrayList<Object>();
        for (Object arg : args) {
            if (arg instanceof AreaResult) {
                // Each range adds its values in the order getValues(false) lists them and a plain
                // value adds one entry, so a range of n values plus a number gives n + 1 entries.
                values.addAll(java.util.Arrays.asList(((AreaResult) arg).getValues(false)));
            } else {
                values.add(arg);
            }
        }
        return new AreaResult(new Object[][] { values.toArray() });
    }

    @Override
    public String getName() {
        return ",";
    }

    @Override
    public int getPrecedence() {
        return 6;
    }
}
