/*
 * Spreadsheet EOMONTH with exactly two arguments, a date and a whole number of months, computed on
 * one calendar object shared by every caller.
 */
package BriroLor;

import java.util.Date;

class EomonthFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Date[] date = new Date[1];
        int[] months = new int[1];
        // isRecalcOnOpen returns the workbook's 1904 date setting, which both conversions receive.
        if (!ValueConverter.toDate(args[0], date, flags.isRecalcOnOpen(), true) || !ValueConverter.toInt(args[1], months, flags.isRecalcOnOpen())) {
            // An error input is passed on, the date's first; any other failed conversion gives
            // #VALUE!.
            return args[0] instanceof ErrorValue ? args[0] : args[1] instanceof ErrorValue ? args[1] : ErrorValue.VALUE;
        }
        // Because the calendar is shared, setDate must run before the month calls so that they act
        // on this call's date.
        DateCalendar.shared.setDate(date[0]);
        DateCalendar.shared.addMonths(months[0]);
        DateCalendar.shared.toMonthEnd();
        return DateCalendar.shared.getResult();
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "EOMONTH";
    }
}
