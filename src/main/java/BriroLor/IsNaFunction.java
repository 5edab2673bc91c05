/*
 * ISNA: true only when the argument is the ErrorValue.NA instance, compared by identity; other
 * error values give false.
 */
package BriroLor;

class IsNaFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Boolean.valueOf(args[0] == ErrorValue.NA);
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
        return "ISNA";
    }
}
