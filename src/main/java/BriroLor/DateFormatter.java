package BriroLor;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dates as mail headers write them (RFC 822), IMAP and certificate date forms, header words
 * encoded as RFC 2047 describes, and a point in time for deadlines.
 */
public class DateFormatter {
    private static final String HEADER_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";
    /**
     * Forms are tried in order and the first that parses wins. Parsing may stop before the end of
     * the text, so a longer form must come before any shorter form it starts with.
     */
    private static final String[] READ_FORMS = {HEADER_DATE, "dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm Z",
            "dd-MMM-yyyy HH:mm:ss Z", "dd-MMM-yyyy", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd"};
    /**
     * Groups are the charset, B or Q, and the encoded text, which holds no '?'.
     */
    private static final Pattern ENCODED_WORD = Pattern.compile("=\\?([^?]+)\\?([BbQq])\\?([^?]*)\\?=");

    /**
     * Starts at the moment the object is made.
     */
    private long time = System.currentTimeMillis();

    /** This point in time moved the given milliseconds on. */
    public DateFormatter withTimeout(long milliseconds) {
        time += milliseconds;
        return this;
    }

    /** Compares this point in time with a header date; unreadable text counts as now. */
    public int compareTo(String date) {
        Date other = parse(date);
        long otherTime = other == null ? System.currentTimeMillis() : other.getTime();
        return time < otherTime ? -1 : (time == otherTime ? 0 : 1);
    }

    /** The current time as a mail Date header writes it. */
    public static String now() {
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe.
        // Locale.US gives the English day and month names that headers use.
        return new SimpleDateFormat(HEADER_DATE, Locale.US).format(new Date());
    }

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    /** A date in one of the usual header forms as IMAP searches take it ("02-Jan-2024"); other text stays. */
    public static String format(String dateString) {
        Date date = parse(dateString);
        return date == null ? dateString : format(date, "dd-MMM-yyyy");
    }

    private static Date parse(String text) {
        if (text == null)
            return null;
        for (String form : READ_FORMS) {
            try {
                // Only surrounding white space is ignored.
                return new SimpleDateFormat(form, Locale.US).parse(text.trim());
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }

    /** Decodes RFC 2047 encoded words; white space between two encoded words is dropped. */
    public static String decode(String text) {
        if (text == null)
            return "";
        StringBuffer result = new StringBuffer();
        Matcher matcher = ENCODED_WORD.matcher(text);
        int last = 0;
        boolean previousEncoded = false;
        while (matcher.find()) {
            String between = text.substring(last, matcher.start());
            // Only white space between two decoded words is dropped. Text before the first word,
            // and text after a word that failed to decode, stays.
            if (!(previousEncoded && between.trim().length() == 0))
                result.append(between);
            String word = decodeWord(matcher.group(1), matcher.group(2), matcher.group(3));
            // A word that cannot be decoded stays as written.
            result.append(word == null ? matcher.group() : word);
            previousEncoded = word != null;
            last = matcher.end();
        }
        return result.append(text.substring(last)).toString();
    }

    private static String decodeWord(String charset, String encoding, String content) {
        try {
            // A language may follow the charset after '*' ("UTF-8*en"); only the charset part is
            // used.
            int language = charset.indexOf('*');
            // An unknown or malformed charset name throws an IllegalArgumentException subclass, so
            // the word comes back null and is kept as written.
            Charset set = Charset.forName(language < 0 ? charset : charset.substring(0, language));
            byte[] bytes;
            if (encoding.equalsIgnoreCase("B"))
                bytes = StringUtil.base64Decode(content);
            else
                bytes = StringUtil.decodeContent(2, StringUtil.toBytes(content.replace('_', ' ')));
            return new String(bytes, set);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Text with characters outside ASCII becomes one base64 encoded word in UTF-8. */
    public static String encode(String text) {
        if (text == null)
            return "";
        for (int i = 0; i < text.length(); i++)
            if (text.charAt(i) > 126 || (text.charAt(i) < 32 && text.charAt(i) != '\t'))
                return "=?UTF-8?B?" + StringUtil.base64Encode(text.getBytes(StandardCharsets.UTF_8)) + "?=";
        return text;
    }
}
