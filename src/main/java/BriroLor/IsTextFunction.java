/*
 * ISTEXT: true only for a String argument; numbers, Booleans, dates, errors and null all give
 * false.
 */
package BriroLor;

class IsTextFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Boolean.valueOf(args[0] instanceof String);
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
        return "ISTEXT";
    }
}
