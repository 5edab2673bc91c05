package BriroLor;

import java.util.Calendar;
import java.util.Date;

class Days360Function extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Date[] start = new Date[1];
        Date[] end = new Date[1];
        boolean[] european = new boolean[1];
        // The first error argument is returned before any date is converted.
        for (int i = 0; i < args.length; i++) {
            if (args[i] instanceof ErrorValue) {
                return args[i];
            }
        }
        if (!ValueConverter.toDate(args[0], start, flags.isRecalcOnOpen(), true) || !ValueConverter.toDate(args[1], end, flags.isRecalcOnOpen(), true)
                || (args.length > 2 && !ValueConverter.toBoolean(args[2], european, flags.isRecalcOnOpen()))) {
            return ErrorValue.VALUE;
        }
        Calendar a = Calendar.getInstance(), b = Calendar.getInstance();
        a.setTime(start[0]);
        b.setTime(end[0]);
        // d1 and d2 are days of the month. Months count calendar months only: Jan 31 to Mar 1
        // gives 2.
        int d1 = a.get(Calendar.DAY_OF_MONTH), d2 = b.get(Calendar.DAY_OF_MONTH);
        int months = (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH);
        if (european[0]) {
            // In the European method any 31st counts as the 30th. Jan 31 to Mar 1 gives 2*30 + 1 -
            // 30 = 31.
            d1 = Math.min(d1, 30);
            d2 = Math.min(d2, 30);
        } else {
            // US method: a start on the last day of its month counts as the 30th; an end on the 31st
            // counts as the 30th after a start on the 30th, else as the 1st of the next month.
            if (d1 == a.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                // For example, Feb 28 2023 to Mar 31 2023 gives d1 30 and d2 30, so the result is
                // 1*30 = 30.
                d1 = 30;
            }
            if (d2 == 31) {
                if (d1 < 30) {
                    d2 = 1;
                    months++;
                } else {
                    d2 = 30;
                }
            }
        }
        // The result is a whole number of days and is negative when the end comes before the
        // start.
        return Integer.valueOf(months * 30 + d2 - d1);
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String getName() {
        return "DAYS360";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 2;
    }
}
