/*
 * DATEVALUE spreadsheet function: reads a date from text and returns its whole serial number.
 */
package BriroLor;

import java.util.Date;

class DateValueFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        Date[] date = new Date[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        // Only text is read; a number gives VALUE, as does text toDate cannot read.
        if (!(args[0] instanceof String) || !ValueConverter.toDate(args[0], date, flags.isRecalcOnOpen(), true)) {
            return ErrorValue.VALUE;
        }
        // floor drops any time of day, so text with a noon time gives the same serial as the bare
        // date.
        return Double.valueOf(Math.floor(DateCalendar.toSerial(date[0], flags.isRecalcOnOpen())));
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
        return "DATEVALUE";
    }
}
