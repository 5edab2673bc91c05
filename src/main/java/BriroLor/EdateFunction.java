/*
 * Implements EDATE: converts a date and an integer month count, then shifts the date by that many
 * months and returns the calendar's result. If either conversion fails, the result is
 * ErrorValue.VALUE.
 */
package BriroLor;

import java.util.Date;

class EdateFunction extends ScalarFunction
{
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags)
    {
        Date[] dtVal = new Date[1];
        int[] dateOffset = new int[1];

        if (!ValueConverter.toDate(
            args[0], dtVal, flags.isRecalcOnOpen(), true))
            return (ErrorValue.VALUE);
        if (!ValueConverter.toInt(args[1], dateOffset, flags.isRecalcOnOpen()))
            return (ErrorValue.VALUE);

        // These calls use the static shared calendar, so they must run in this order: set the
        // date, add the months, then read the result.
        DateCalendar.shared.setDate(dtVal[0]);
        DateCalendar.shared.addMonths(dateOffset[0]);

        return (DateCalendar.shared.getResult());
    }

    @Override
    public int getMinArgs()
    {
        return (2);
    }

    @Override
    public int getMaxArgs()
    {
        return (2);
    }

    @Override
    public String getName()
    {
        return ("EDATE");
    }
}
