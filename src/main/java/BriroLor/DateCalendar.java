package BriroLor;

import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic on spreadsheet serial numbers: in the 1900 system day 1 is 1900-01-01 and the
 * day 60 (1900-02-29, which never was) is kept; in the 1904 system day 0 is 1904-01-01.
 */
class DateCalendar {
    /**
     * Only its time zone is read, to count days in local time.
     */
    static final Calendar calendar = Calendar.getInstance();
    static final DateCalendar shared = new DateCalendar();

    private static final long DAY = 86400000L;
    // Days from 1970-01-01 back to the day before serial 1 (for serials after the false leap day).
    private static final double EPOCH_1900 = 25569;
    /**
     * Days from 1904-01-01, serial 0, to 1970-01-01.
     */
    private static final double EPOCH_1904 = 24107;

    private final Calendar work = Calendar.getInstance();

    public static double toSerial(Date date, boolean date1904) {
        // With the zone offset added, a local midnight gives a whole serial.
        long local = date.getTime() + calendar.getTimeZone().getOffset(date.getTime());
        double serial = (double) local / DAY + (date1904 ? EPOCH_1904 : EPOCH_1900);
        // Before 1900-03-01 the 1900 system counts one day less than the calendar.
        return !date1904 && serial < 61 ? serial - 1 : serial;
    }

    public static Date fromSerial(double serial, boolean date1904) {
        // Undoes the shift of toSerial: 59 becomes 60, 1900-02-28. The day 60 has no date and
        // comes out as 1900-03-01.
        if (!date1904 && serial < 61) {
            serial += 1;
        }
        long local = Math.round((serial - (date1904 ? EPOCH_1904 : EPOCH_1900)) * DAY);
        return new Date(local - calendar.getTimeZone().getOffset(local));
    }

    /** Serial number of a calendar date; months and days out of range carry over. */
    public static double serial(int year, int month, int day, boolean date1904) {
        Calendar c = Calendar.getInstance();
        c.clear();
        // Setting day 1 and then adding days lets out-of-range months and days carry over in the
        // lenient calendar: month 13 is January of the next year, and day 32 of January is 1
        // February.
        c.set(year, month - 1, 1);
        c.add(Calendar.DAY_OF_MONTH, day - 1);
        return toSerial(c.getTime(), date1904);
    }

    public void setDate(Date date) {
        work.setTime(date);
    }

    public void addMonths(int months) {
        work.add(Calendar.MONTH, months);
    }

    public void toMonthEnd() {
        // The month's own length: 29 for February 2024.
        work.set(Calendar.DAY_OF_MONTH, work.getActualMaximum(Calendar.DAY_OF_MONTH));
    }

    public int get(int field) {
        return work.get(field);
    }

    /** The date as a whole serial number in the 1900 system. */
    public Object getResult() {
        // floor drops the time of day.
        return Double.valueOf(Math.floor(toSerial(work.getTime(), false)));
    }
}
