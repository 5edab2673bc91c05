/*
 * Computes the arithmetic mean of one to 255 arguments, with collect gathering their numbers as
 * doubles.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

class AverageFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        List<Double> values = new ArrayList<Double>();
        // A non-null result from collect is an error value and is returned unchanged.
        Object error = collect(args, flags, values);
        if (error != null) {
            return error;
        }
        // With no numbers the count would be zero, so DIV_ZERO is returned instead of NaN.
        if (values.isEmpty()) {
            return ErrorValue.DIV_ZERO;
        }
        double sum = 0;
        for (double v : values) {
            sum += v;
        }
        // For example, values 2, 4 and 9 sum to 15, which gives 5.0.
        return Double.valueOf(sum / values.size());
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
        return "AVERAGE";
    }
}
