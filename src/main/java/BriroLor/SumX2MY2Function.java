/*
 * Evaluates SUMX2MY2 by handing each x, y pair from the two arguments to pairs with x*x - y*y;
 * x=3, y=2 gives 5.
 */
package BriroLor;

class SumX2MY2Function extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return pairs(args[0], args[1], flags, (x, y) -> x * x - y * y);
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "SUMX2MY2";
    }
}
