/*
 * PI(): takes no arguments, since both the minimum and the maximum are 0, and returns Math.PI as a
 * Double.
 */
package BriroLor;

class PiFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Double.valueOf(Math.PI);
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        return 0;
    }

    @Override
    public String getName() {
        return "PI";
    }
}
