/*
 * ROUND rounds at a count of decimals with HALF_UP, which sends ties away from zero, by working on
 * a BigDecimal.
 */
package BriroLor;

import java.math.BigDecimal;
import java.math.RoundingMode;

class RoundFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // A missing or UNDEFINED digit count means 0 decimals.
        Object digits = args.length > 1 && args[1] != AbstractNode.UNDEFINED ? args[1] : Double.valueOf(0);
        return numbers(args[0], digits, flags, (x, d) -> round(x, (int) d, RoundingMode.HALF_UP));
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
        return "ROUND";
    }

    /** Rounds at a number of decimals; a negative count rounds to tens, hundreds... */
    static double round(double x, int digits, RoundingMode mode) {
        // valueOf goes through Double.toString, so 2.675 at 2 digits gives 2.68; setScale(-1)
        // turns 1234.5 into 1230.
        return BigDecimal.valueOf(x).setScale(digits, mode).doubleValue();
    }
}
