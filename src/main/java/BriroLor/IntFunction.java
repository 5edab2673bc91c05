/*
 * INT: passes Math.floor to the inherited number helper, which rounds down rather than toward
 * zero: floor of -2.5 is -3, not -2.
 */
package BriroLor;

class IntFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return number(args[0], flags, Math::floor);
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
        return "INT";
    }
}
