/*
 * Spreadsheet LCM function taking one to 255 arguments: collect gathers the numeric arguments or
 * returns the first error, then each value is floored and folded into a running least common
 * multiple.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

class LcmFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        List<Double> values = new ArrayList<Double>();
        Object error = collect(args, flags, values);
        if (error != null) {
            return error;
        }
        double lcm = 1;
        for (double v : values) {
            long n = (long) Math.floor(v);
            if (n < 0) {
                return ErrorValue.NUM;
            }
            if (n == 0) {
                return Double.valueOf(0);
            }
            // Uses gcd(lcm % n, n), which equals gcd(lcm, n). For values 4 and 6: 1/gcd(1,4)*4 =
            // 4, then 4/gcd(4,6)*6 = 12.
            lcm = lcm / Randoms.gcd((int) (lcm % n), (int) n) * n;
        }
        return Double.valueOf(lcm);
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
        return "LCM";
    }
}
