package BriroLor;

class TrueFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // Always the boolean TRUE, not the number 1.
        return Boolean.TRUE;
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
        return "TRUE";
    }
}
