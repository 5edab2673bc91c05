/*
 * CEILING of a number to a multiple of a significance, taking exactly two arguments.
 */
package BriroLor;

class CeilingFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // A zero significance gives 0; x=5 with s=-2 gives NaN.
        return numbers(args[0], args[1], flags, (x, s) -> s == 0 ? 0 : x > 0 && s < 0 ? Double.NaN : Randoms.ceil(x / s) * s);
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
        return "CEILING";
    }
}
