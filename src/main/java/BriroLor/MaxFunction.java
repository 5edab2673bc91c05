/*
 * Computes MAX over up to 255 arguments: the base class's collect gathers the numbers into a list,
 * or returns an error it met, which is passed on.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class MaxFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        List<Double> values = new ArrayList<Double>();
        Object error = collect(args, flags, values);
        if (error != null) {
            return error;
        }
        // With no numbers collected the result is 0, since Collections.max would throw on an empty
        // list.
        return Double.valueOf(values.isEmpty() ? 0 : Collections.max(values));
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public String getName() {
        return "MAX";
    }
}
