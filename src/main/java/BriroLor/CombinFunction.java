/*
 * Implements COMBIN, the number of ways to choose k items from n. Both inputs are truncated down
 * to whole numbers. If either is negative or k exceeds n, the result is NaN.
 */
package BriroLor;

class CombinFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return numbers(args[0], args[1], flags, (n, k) -> {
            n = Math.floor(n);
            k = Math.floor(k);
            if (n < 0 || k < 0 || n < k) {
                return Double.NaN;
            }
            double r = 1;
            for (int i = 1; i <= k; i++) {
                // Multiplies and divides step by step, so the running value stays a whole count:
                // with n=5 and k=2, the steps are 4/1=4, then 4*5/2=10.
                r = r * (n - k + i) / i;
            }
            // Rounding to the nearest whole number removes floating-point drift from the repeated
            // division.
            return Math.rint(r);
        });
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
        return "COMBIN";
    }
}
