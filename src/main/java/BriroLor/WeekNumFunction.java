/*
 * Turns a date into its week of the year, counting whole weeks from the week start on or before
 * January 1st, with the optional second argument choosing Sunday or Monday as that start.
 */
package BriroLor;

import java.util.Calendar;
import java.util.Date;

class WeekNumFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        int[] type = { 1 };
        Date[] date = new Date[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        // A date or type that will not convert gives VALUE; a converted type other than 1 or 2
        // gives NUM.
        if (!ValueConverter.toDate(args[0], date, flags.isRecalcOnOpen(), true)
                || (args.length > 1 && !ValueConverter.toInt(args[1], type, flags.isRecalcOnOpen()))) {
            return ErrorValue.VALUE;
        }
        if (type[0] != 1 && type[0] != 2) {
            return ErrorValue.NUM;
        }
        // Week 1 holds January 1st; weeks begin on Sunday (type 1) or Monday (type 2).
        Calendar c = Calendar.getInstance();
        c.setTime(date[0]);
        int dayOfYear = c.get(Calendar.DAY_OF_YEAR);
        // dayOfYear must be read before the calendar is moved to January 1st, whose weekday is
        // then measured from the chosen week start.
        c.set(Calendar.DAY_OF_YEAR, 1);
        int firstDay = (c.get(Calendar.DAY_OF_WEEK) - type[0] + 7) % 7;
        // If January 1st is a Wednesday and type is 1, firstDay is 3: January 4th gives (3+3)/7+1
        // = 1, and Sunday January 5th gives (4+3)/7+1 = 2.
        return Integer.valueOf((dayOfYear - 1 + firstDay) / 7 + 1);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "WEEKNUM";
    }
}
