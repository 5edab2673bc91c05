/*
 * TODAY: takes no arguments and gives the current date as a serial day number, using the
 * date-system flag from the context.
 */
package BriroLor;

import java.util.Date;

class TodayFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // floor drops the time of day, so any moment of a day gives that day's whole number.
        return Double.valueOf(Math.floor(DateCalendar.toSerial(new Date(), flags.isRecalcOnOpen())));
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
        return "TODAY";
    }

    @Override
    public boolean isVolatile() {
        // Volatile because the result depends on the clock, not on any argument.
        return true;
    }
}
