/*
 * Population variance: the same computation as VAR with nothing lost, so the squared deviations
 * are divided by the full count.
 */
package BriroLor;

class VarPFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return VarFunction.variance(args, flags, 0);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public String getName() {
        return "VARP";
    }
}
