package BriroLor;

/**
 * Kept out of the registry's names: gives #NAME?, as a call of an unknown function does.
 */
class DummyFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return ErrorValue.NAME;
    }

    @Override
    public int getMinArgs() {
        return 0;
    }

    @Override
    public int getMaxArgs() {
        // Accepts 0 to 255 arguments, so the argument count never changes the outcome: the result
        // is #NAME? either way.
        return 255;
    }

    @Override
    public String getName() {
        return "DUMMY";
    }
}
