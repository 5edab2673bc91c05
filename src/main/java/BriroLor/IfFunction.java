/*
 * IF(condition[, then[, else]]): picks a branch by the truth of the condition.
 */
package BriroLor;

class IfFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        boolean[] condition = new boolean[1];
        // An error condition is returned as it is; a value toBoolean cannot convert gives
        // ErrorValue.VALUE.
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        if (!ValueConverter.toBoolean(args[0], condition, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        // A missing branch yields the condition's own truth value, so IF(FALSE) gives FALSE; a
        // null branch yields 0.
        Object result = condition[0] ? (args.length > 1 ? args[1] : Boolean.TRUE) : (args.length > 2 ? args[2] : Boolean.FALSE);
        return result == null ? Double.valueOf(0) : result;
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String getName() {
        return "IF";
    }
}
