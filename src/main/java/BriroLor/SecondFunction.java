/*
 * Spreadsheet SECOND function: takes exactly one argument and returns its seconds through datePart
 * with Calendar.SECOND.
 */
package BriroLor;

import java.util.Calendar;

class SecondFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return datePart(args[0], flags, Calendar.SECOND);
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
        return "SECOND";
    }
}
