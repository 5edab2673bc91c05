/*
 * DATE spreadsheet function: turns year, month and day arguments into a whole serial number, and
 * passes the first error argument through unchanged.
 */
package BriroLor;

class DateFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        int[] part = new int[3];
        int[] v = new int[1];
        for (int i = 0; i < 3; i++) {
            if (args[i] instanceof ErrorValue) {
                return args[i];
            }
            // The isRecalcOnOpen flag goes both to the conversion here and to DateCalendar.serial,
            // where it picks the 1904 date system.
            if (!ValueConverter.toInt(args[i], v, flags.isRecalcOnOpen())) {
                return ErrorValue.VALUE;
            }
            part[i] = v[0];
        }
        // Years below 1900 count from 1900: DATE(99,1,1) is 1999-01-01.
        int year = part[0] < 1900 ? part[0] + 1900 : part[0];
        // A negative year, or a year past 9999 after the shift, gives NUM, so DATE(-1,1,1) and
        // DATE(10000,1,1) both fail.
        if (part[0] < 0 || year > 9999) {
            return ErrorValue.NUM;
        }
        // Months and days out of range carry over, so DATE(2023,14,1) gives the serial of
        // 2024-02-01.
        double serial = DateCalendar.serial(year, part[1], part[2], flags.isRecalcOnOpen());
        return serial < 0 ? ErrorValue.NUM : (Object) Double.valueOf(Math.rint(serial));
    }

    @Override
    public int getMinArgs() {
        return 3;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String getName() {
        return "DATE";
    }
}
