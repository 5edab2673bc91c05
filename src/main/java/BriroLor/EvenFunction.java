/*
 * EVEN on one numeric argument, applied through ScalarFunction.number.
 */
package BriroLor;

/**
 * Rounds away from zero to an even whole number.
 */
class EvenFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // If Randoms.ceil of |x| is odd, adding its remainder mod 2 lifts it to the next even
        // number; copySign puts back the sign of x.
        return number(args[0], flags, x -> Math.copySign(Randoms.ceil(Math.abs(x)) + Randoms.ceil(Math.abs(x)) % 2, x));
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
        return "EVEN";
    }
}
