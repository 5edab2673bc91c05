/*
 * Implements the spreadsheet NOT function: it turns one argument into a boolean and returns its
 * negation. Error values pass through unchanged.
 */
package BriroLor;

class NotFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        boolean[] value = new boolean[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        // A value toBoolean cannot convert yields the VALUE error instead of a boolean.
        if (!ValueConverter.toBoolean(args[0], value, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        return Boolean.valueOf(!value[0]);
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
        return "NOT";
    }
}
