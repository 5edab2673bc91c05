/*
 * Implements the spreadsheet NA function, which takes no arguments and always returns the NA error
 * value.
 */
package BriroLor;

class NaFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return ErrorValue.NA;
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
        return "NA";
    }
}
