/*
 * TRUNC: cuts a number to a count of decimal digits toward zero, by rounding with
 * RoundingMode.DOWN.
 */
package BriroLor;

import java.math.RoundingMode;

class TruncFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // A missing or UNDEFINED second argument means 0 digits, so TRUNC(-2.7) gives -2 and
        // TRUNC(3.456, 1) gives 3.4.
        Object digits = args.length > 1 && args[1] != AbstractNode.UNDEFINED ? args[1] : Double.valueOf(0);
        return numbers(args[0], digits, flags, (x, d) -> RoundFunction.round(x, (int) d, RoundingMode.DOWN));
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "TRUNC";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 1;
    }
}
