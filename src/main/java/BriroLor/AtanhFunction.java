/*
 * Computes the spreadsheet ATANH of one argument by passing the inverse hyperbolic tangent formula
 * to number.
 */
package BriroLor;

class AtanhFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // For example, x = 0.5 gives 0.5 * ln(3), about 0.549.
        return number(args[0], flags, x -> 0.5 * Math.log((1 + x) / (1 - x)));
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
        return "ATANH";
    }
}
