/*
 * COS of its single argument in radians, through ScalarFunction's number helper with Math.cos.
 */
package BriroLor;

class CosFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return number(args[0], flags, Math::cos);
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
        return "COS";
    }
}
