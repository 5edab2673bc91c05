/*
 * Space operator: intersects two areas. Both arguments must be AreaResults on the same sheet,
 * otherwise it gives VALUE. The overlap is the larger start and the smaller end in each direction.
 */
package BriroLor;

class IntersectionOperator extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (!(args[0] instanceof AreaResult) || !(args[1] instanceof AreaResult)) {
            return ErrorValue.VALUE;
        }
        Area a = ((AreaResult) args[0]).getArea(), b = ((AreaResult) args[1]).getArea();
        if (a == null || b == null || a.getSheet() != b.getSheet()) {
            return ErrorValue.VALUE;
        }
        int top = Math.max(a.getStartRow(), b.getStartRow()), bottom = Math.min(a.getEndRow(), b.getEndRow());
        int left = Math.max(a.getStartCol(), b.getStartCol()), right = Math.min(a.getEndCol(), b.getEndCol());
        // Rows 1–5 and 3–8 give top 3 and bottom 5. Rows 1–2 and 4–6 give top 4 above bottom 2, so
        // there is no overlap and the result is NULL.
        if (top > bottom || left > right) {
            return ErrorValue.NULL;
        }
        return new AreaResult(new Area(a.getSheet(), top, left, bottom, right));
    }

    @Override
    public String getName() {
        return " ";
    }

    @Override
    public int getPrecedence() {
        return 6;
    }
}
