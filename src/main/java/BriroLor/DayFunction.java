/*
 * DAY spreadsheet function: the day of the month of its one argument, worked out by the inherited
 * datePart.
 */
package BriroLor;

import java.util.Calendar;

class DayFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return datePart(args[0], flags, Calendar.DAY_OF_MONTH);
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
        return "DAY";
    }
}
