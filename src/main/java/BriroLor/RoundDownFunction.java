/*
 * ROUNDDOWN cuts the first number toward zero at the given decimals, through
 * ScalarFunction.numbers and RoundFunction.round.
 */
package BriroLor;

import java.math.RoundingMode;

class RoundDownFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // DOWN drops digits toward zero, so -2.57 at 1 decimal gives -2.5.
        return numbers(args[0], args[1], flags, (x, d) -> RoundFunction.round(x, (int) d, RoundingMode.DOWN));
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
        return "ROUNDDOWN";
    }
}
