/*
 * Holds one date and time as a local value with no zone and converts it to and from text, tick
 * counts and Windows file times. Text goes through formatterFor, which expands a one-letter
 * standard format with standardPattern and rewrites the custom pattern letters into a java.time
 * DateTimeFormatter used both by parse and by format. Moments are taken in the system default
 * zone: instant() places the stored value there for formatting, comparing and Date conversion, and
 * parsed offsets or UTC formats are shifted into it.
 */
package BriroLor;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.temporal.ChronoField;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAccessor;
import java.util.Date;
import java.util.Locale;

/**
 * A date and time read and written with the standard ("d", "G", "s", "r", ...) and custom
 * ("yyyy-MM-dd", "dddd, MMMM d", ...) format strings of the script language, plus "file" for a
 * Windows file time. The value is a local time.
 */
public class Parser implements Comparable<Parser>
{
    /**
     * Origin of the tick count taken by the long constructor and by getDefault; a tick is 100
     * nanoseconds.
     */
    private static final LocalDateTime TICKS_ORIGIN = LocalDateTime.of(1, 1, 1, 0, 0);
    /**
     * Windows file time counts 100-nanosecond units from this instant in UTC; fromFileTime and
     * format("file") both use it.
     */
    private static final Instant FILE_TIME_ORIGIN = Instant.parse("1601-01-01T00:00:00Z");
    private static final String DEFAULT_FORMAT = "G";
    // Standard formats tried in turn when a text is read without a format.
    private static final String[] READ_FORMATS = { "o", "yyyy-MM-dd'T'HH:mm:ssK", "s", "yyyy-MM-dd'T'HH:mm", "u",
        "yyyy-MM-dd HH:mm:ss.fff", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "G", "g", "d",
        "M/d/yyyy H:mm:ss", "M/d/yyyy H:mm", "F", "f", "D", "r", "dd MMM yyyy HH:mm:ss", "d MMMM yyyy", "MMMM d, yyyy" };

    private LocalDateTime value;

    // 100-nanosecond ticks since 0001-01-01.
    public Parser(long ticks)
    {
        // Splitting into whole microseconds and the 0 to 9 leftover ticks avoids the long overflow
        // that ticks times 100 nanoseconds would hit for late years; 15 ticks gives 1 microsecond
        // plus 500 nanoseconds.
        this(TICKS_ORIGIN.plus(ticks / 10, ChronoUnit.MICROS).plusNanos(ticks % 10 * 100));
    }

    public Parser(int year, int month, int day)
    {
        this(year, month, day, 0, 0, 0);
    }

    public Parser(int year, int month, int day, int hour, int minute, int second)
    {
        this(LocalDateTime.of(year, month, day, hour, minute, second));
    }

    public Parser(Date date)
    {
        this(LocalDateTime.ofInstant(Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault()));
    }

    private Parser(LocalDateTime value)
    {
        this.value = value;
    }

    public static Parser now()
    {
        return new Parser(LocalDateTime.now());
    }

    public static Parser getInstance()
    {
        return now();
    }

    // The default date value, 0001-01-01 00:00:00.
    public static Parser getDefault()
    {
        return new Parser(0L);
    }

    public static Parser parse(String text) throws Exception
    {
        return parse(text, null);
    }

    /**
     * Reads the text with the given format; without one, a whole number is a Windows file time
     * and other texts are tried against the usual date formats. A time zone or offset in the text
     * gives the local time of that moment, as a missing date gives today.
     */
    public static Parser parse(String text, String format) throws Exception
    {
        String trimmed = text.trim();
        if (format != null && format.trim().length() > 0) {
            if (format.equals("file"))
                return fromFileTime(Long.parseLong(trimmed));
            return read(trimmed, format);
        }
        // Any all-digit text is read as a file time, so "1000" is a tick count and not a year; a
        // number too large for a long throws NumberFormatException.
        if (trimmed.matches("\\d+"))
            return fromFileTime(Long.parseLong(trimmed));
        // Formats are tried in list order and the first that reads the whole text wins, so a text
        // two formats accept takes the earlier one's meaning.
        for (int i = 0; i < READ_FORMATS.length; i++) {
            try {
                return read(trimmed, READ_FORMATS[i]);
            }
            catch (Exception e) {
                // try the next format
            }
        }
        throw new IllegalArgumentException("The string '" + text + "' was not recognized as a valid DateTime.");
    }

    private static Parser fromFileTime(long fileTime)
    {
        // Same microsecond and nanosecond split as the tick constructor; the UTC instant is then
        // shown as local time in the system default zone.
        Instant instant = FILE_TIME_ORIGIN.plus(fileTime / 10, ChronoUnit.MICROS).plusNanos(fileTime % 10 * 100);
        return new Parser(LocalDateTime.ofInstant(instant, ZoneId.systemDefault()));
    }

    private static Parser read(String text, String format)
    {
        // Throws DateTimeParseException unless the whole text matches; parse relies on that to
        // move on to the next format.
        TemporalAccessor parsed = formatterFor(format).parse(text);
        // A pattern with no full date, such as "MMMM d" without a year, leaves EPOCH_DAY
        // unresolved and falls back to today; a pattern with no time gives midnight.
        LocalDate date = parsed.isSupported(ChronoField.EPOCH_DAY) ? LocalDate.from(parsed) : LocalDate.now();
        LocalTime time = parsed.isSupported(ChronoField.NANO_OF_DAY) ? LocalTime.from(parsed) : LocalTime.MIDNIGHT;
        LocalDateTime result = LocalDateTime.of(date, time);
        // A parsed offset names the moment: 12:00 at +02:00 is 10:00 UTC, which is then moved into
        // the system default zone.
        if (parsed.isSupported(ChronoField.OFFSET_SECONDS)) {
            ZoneOffset offset = ZoneOffset.ofTotalSeconds(parsed.get(ChronoField.OFFSET_SECONDS));
            result = LocalDateTime.ofInstant(result.toInstant(offset), ZoneId.systemDefault());
        }
        else if (format.equals("r") || format.equals("R") || format.equals("u")) {
            result = LocalDateTime.ofInstant(result.toInstant(ZoneOffset.UTC), ZoneId.systemDefault());
        }
        return new Parser(result);
    }

    public String format(String format)
    {
        return format(format, false);
    }

    /**
     * With toUtc the value is shown in UTC.
     */
    public String format(String format, boolean toUtc)
    {
        if (format == null || format.trim().length() == 0)
            format = DEFAULT_FORMAT;
        ZoneId zone = toUtc || format.equals("U") ? ZoneOffset.UTC : ZoneId.systemDefault();
        if (format.equals("file")) {
            // A file time is the same in every zone, so toUtc is not consulted; one second past
            // the origin writes 10000000.
            Instant instant = instant();
            long seconds = instant.getEpochSecond() - FILE_TIME_ORIGIN.getEpochSecond();
            return Long.toString(seconds * 10000000L + instant.getNano() / 100);
        }
        // The stored local time becomes a moment in the system default zone and is shown in the
        // chosen zone, so K and z print that zone's offset.
        return formatterFor(format).format(instant().atZone(zone));
    }

    // The current time in the given format.
    public String formatNow(String format)
    {
        return now().format(format);
    }

    public void addMonths(int months)
    {
        // LocalDateTime clamps to the month's last day, so day 31 plus one month into a 30-day
        // month gives day 30.
        value = value.plusMonths(months);
    }

    public void addDays(int days)
    {
        value = value.plusDays(days);
    }

    public int getYear()
    {
        return value.getYear();
    }

    // 1 for January.
    public int getMonth()
    {
        return value.getMonthValue();
    }

    // 0 for Sunday to 6 for Saturday.
    public int getDayOfWeek()
    {
        DayOfWeek day = value.getDayOfWeek();
        // DayOfWeek runs from 1 for Monday to 7 for Sunday; the remainder maps 7 to 0 and keeps 1
        // to 6.
        return day.getValue() % 7;
    }

    public Date toDate()
    {
        return Date.from(instant());
    }

    private Instant instant()
    {
        return value.atZone(ZoneId.systemDefault()).toInstant();
    }

    public int compareTo(Parser other)
    {
        return instant().compareTo(other.instant());
    }

    @Override
    public String toString()
    {
        return format(DEFAULT_FORMAT);
    }

    /**
     * A standard format letter stands for its full pattern; the pattern's letters are then turned
     * into the java.time ones, and anything else is kept as literal text.
     */
    private static DateTimeFormatter formatterFor(String format)
    {
        String pattern = standardPattern(format);
        StringBuilder out = new StringBuilder();
        int i = 0;
        // A two-character "%x" format drops the percent, so "%d" is a custom pattern for the day
        // of month instead of the standard "d" short date.
        if (pattern.length() == 2 && pattern.charAt(0) == '%')
            i = 1;
        while (i < pattern.length()) {
            char c = pattern.charAt(i);
            int run = 1;
            while (i + run < pattern.length() && pattern.charAt(i + run) == c)
                run++;
            // Text in single or double quotes is copied as literal; a quote with no closing mate
            // takes the rest of the pattern.
            if (c == '\'' || c == '"') {
                int end = pattern.indexOf(c, i + 1);
                if (end < 0)
                    end = pattern.length();
                literal(out, pattern.substring(i + 1, end));
                i = end + 1;
                continue;
            }
            if (c == '\\' && i + 1 < pattern.length()) {
                literal(out, pattern.substring(i + 1, i + 2));
                i += 2;
                continue;
            }
            switch (c) {
            // One or two d's give the day of month, three the short day name, four or more the
            // full one.
            case 'd': out.append(run == 1 ? "d" : run == 2 ? "dd" : run == 3 ? "EEE" : "EEEE"); break;
            case 'M': out.append(run == 1 ? "M" : run == 2 ? "MM" : run == 3 ? "MMM" : "MMMM"); break;
            case 'y': out.append(run == 2 ? "yy" : run == 1 ? "y" : "yyyy"); break;
            case 'h': case 'H': case 'm': case 's': out.append(repeat(c, Math.min(run, 2))); break;
            // Each f or F is one fraction digit, up to nine; the "o" pattern's seven f's become
            // seven S's.
            case 'f': case 'F': out.append(repeat('S', Math.min(run, 9))); break;
            case 't': out.append("a"); break;
            // One or two z's give the offset in hours, with minutes only when not zero; three or
            // more give hours and minutes with a colon, and K the same colon form but Z for a zero
            // offset.
            case 'z': out.append(run == 1 ? "x" : run == 2 ? "x" : "xxx"); break;
            case 'K': out.append("XXX"); break;
            default:
                // Other letters and the symbols java.time reserves are quoted so they match as
                // they stand; punctuation such as '/', '-' and ':' passes through unquoted.
                if (Character.isLetter(c) || "#{}[]".indexOf(c) >= 0)
                    literal(out, repeat(c, run));
                else
                    out.append(repeat(c, run));
            }
            i += run;
        }
        // Case-insensitive parsing accepts "jan" for "Jan"; the US locale fixes English month and
        // day names and AM/PM.
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(out.toString())
            .toFormatter(Locale.US);
    }

    private static String standardPattern(String format)
    {
        if (format.length() != 1)
            return format;
        switch (format.charAt(0)) {
        case 'd': return "M/d/yyyy";
        case 'D': return "dddd, MMMM d, yyyy";
        case 'f': return "dddd, MMMM d, yyyy h:mm tt";
        case 'F': case 'U': return "dddd, MMMM d, yyyy h:mm:ss tt";
        case 'g': return "M/d/yyyy h:mm tt";
        case 'G': return "M/d/yyyy h:mm:ss tt";
        case 'm': case 'M': return "MMMM d";
        case 'o': case 'O': return "yyyy-MM-dd'T'HH:mm:ss.fffffffK";
        case 'r': case 'R': return "ddd, dd MMM yyyy HH':'mm':'ss 'GMT'";
        case 's': return "yyyy-MM-dd'T'HH:mm:ss";
        case 't': return "h:mm tt";
        case 'T': return "h:mm:ss tt";
        case 'u': return "yyyy-MM-dd HH:mm:ss'Z'";
        case 'y': case 'Y': return "MMMM yyyy";
        default: return format;
        }
    }

    private static void literal(StringBuilder out, String text)
    {
        // Empty text appends nothing, because '' in a java.time pattern means one quote character;
        // quotes inside the text are doubled for the same reason.
        if (text.length() > 0)
            out.append('\'').append(text.replace("'", "''")).append('\'');
    }

    private static String repeat(char c, int count)
    {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < count; i++)
            result.append(c);
        return result.toString();
    }
}
