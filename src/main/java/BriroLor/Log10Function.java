/*
 * Computes LOG10 of one number through the base class's number helper.
 */
package BriroLor;

class Log10Function extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // Zero gives NaN here, not the negative infinity that Math.log10(0) returns.
        return number(args[0], flags, x -> x > 0 ? Math.log10(x) : Double.NaN);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "LOG10";
    }
}
