/*
 * TIMEVALUE: the fraction of a day that the time in a date text stands for, with the date part
 * dropped.
 */
package BriroLor;

import java.util.Calendar;
import java.util.Date;

class TimeValueFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Date[] date = new Date[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        // Only text is accepted: a number, or text that toDate cannot read, gives #VALUE!, while
        // an error argument was already passed through above.
        if (!(args[0] instanceof String) || !ValueConverter.toDate(args[0], date, flags.isRecalcOnOpen(), true)) {
            return ErrorValue.VALUE;
        }
        Calendar time = Calendar.getInstance();
        time.setTime(date[0]);
        int seconds = time.get(Calendar.HOUR_OF_DAY) * 3600 + time.get(Calendar.MINUTE) * 60 + time.get(Calendar.SECOND);
        // Whole seconds over 86400, so "6:00 PM" gives 64800 / 86400 = 0.75; milliseconds are not
        // counted.
        return Double.valueOf(seconds / 86400.0);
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
        return "TIMEVALUE";
    }
}
