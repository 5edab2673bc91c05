/*
 * Spreadsheet RAND function with no arguments: returns a new double in [0, 1) from the Random
 * shared in Randoms.
 */
package BriroLor;

class RandFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Double.valueOf(Randoms.random.nextDouble());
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
        return "RAND";
    }

    /**
     * Reported as volatile because each call gives a different value.
     */
    @Override
    public boolean isVolatile() {
        return true;
    }
}
