/*
 * Returns the weekday of a date in the numbering that the optional second argument picks, starting
 * from the Sunday-is-1 value that datePart reads.
 */
package BriroLor;

import java.util.Calendar;

class WeekdayFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        int[] type = { 1 };
        // Anything but an Integer from datePart is handed back as is, before the type argument is
        // looked at.
        Object day = datePart(args[0], flags, Calendar.DAY_OF_WEEK);
        if (!(day instanceof Integer)) {
            return day;
        }
        if (args.length > 1 && !ValueConverter.toInt(args[1], type, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        // Calendar counts Sunday 1 to Saturday 7, as type 1 does.
        int sunday1 = (Integer) day;
        switch (type[0]) {
            case 1: return Integer.valueOf(sunday1);
            // For a Wednesday (4): type 1 gives 4, type 2 gives (4+5)%7+1 = 3 with Monday as 1,
            // and type 3 gives 2 with Monday as 0.
            case 2: return Integer.valueOf((sunday1 + 5) % 7 + 1);
            case 3: return Integer.valueOf((sunday1 + 5) % 7);
            default: return ErrorValue.NUM;
        }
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
        return "WEEKDAY";
    }
}
