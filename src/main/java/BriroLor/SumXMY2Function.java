/*
 * Evaluates SUMXMY2 by handing each x, y pair from the two arguments to pairs with (x - y)
 * squared; x=3, y=2 gives 1.
 */
package BriroLor;

class SumXMY2Function extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return pairs(args[0], args[1], flags, (x, y) -> (x - y) * (x - y));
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
        return "SUMXMY2";
    }
}
