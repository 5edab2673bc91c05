/*
 * Computes the sample variance of its arguments, and through the static variance also serves VARP,
 * each caller passing how many degrees of freedom are lost.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

/**
 * Variance of a sample; VARP, the population variance, shares the computation.
 */
class VarFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return variance(args, flags, 1);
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
        return "VAR";
    }

    /**
     * Returns the first error collect reports, else divides the summed squared deviations by the
     * count less lost; for 2, 4 and 6 the mean is 4 and the sum 8, so lost 1 gives 4 and lost 0
     * about 2.667.
     */
    static Object variance(Object[] args, EvalContext2 flags, int lost) {
        List<Double> values = new ArrayList<Double>();
        Object error = collect(args, flags, values);
        if (error != null) {
            return error;
        }
        // VAR needs at least two values and VARP at least one.
        if (values.size() <= lost) {
            return ErrorValue.DIV_ZERO;
        }
        double mean = 0;
        for (double v : values) {
            mean += v / values.size();
        }
        double sum = 0;
        for (double v : values) {
            sum += (v - mean) * (v - mean);
        }
        return Double.valueOf(sum / (values.size() - lost));
    }
}
