/*
 * Computes LOG of a number in a given base, or base 10, as the ratio of natural logarithms.
 */
package BriroLor;

class LogFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Object base = args.length > 1 ? args[1] : Double.valueOf(10);
        // For example, LOG(8, 2) gives ln 8 / ln 2 = 3. A base of 1 would divide by ln 1 = 0, so
        // it yields positive infinity directly. A non-positive number or base yields NaN.
        return numbers(args[0], base, flags, (x, b) -> x <= 0 || b <= 0 ? Double.NaN : b == 1 ? Double.POSITIVE_INFINITY : Math.log(x) / Math.log(b));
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
        return "LOG";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 1;
    }
}
