/*
 * Implements the spreadsheet NOW function, which returns the current date and time as a serial
 * number and takes no arguments.
 */
package BriroLor;

import java.util.Date;

class NowFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // The recalc-on-open flag is passed to toSerial, which uses it when it computes the
        // serial.
        return Double.valueOf(DateCalendar.toSerial(new Date(), flags.isRecalcOnOpen()));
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
        return "NOW";
    }

    /**
     * Returns true because the result changes with the clock even when no input changes.
     */
    @Override
    public boolean isVolatile() {
        return true;
    }
}
