/*
 * Static helpers that turn optional string inputs into an int, a long, a boolean or a date string,
 * with null mapped to a default. Failed number and boolean parses become an RSBException with code
 * rsb:StrFormat. A date that fails to parse is returned unchanged.
 */
package belvomex;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;

public class RSBUtils {
    /**
     * Null gives 0; the text is trimmed first, so " 42 " yields 42, while "4.2" or "abc" throws.
     */
    public static int getAsInt(String value) throws RSBException {
        if (value == null) {
            return 0;
        } else {
            try {
                return Integer.parseInt(value.trim());
            } catch (Exception e) {
                throw new RSBException("rsb:StrFormat", "Error parsing integer value [" + value + "]");
            }
        }
    }

    /**
     * Same rules as getAsInt over the long range, so "9000000000" parses here but would throw in
     * getAsInt.
     */
    public static long getAsLong(String value) throws RSBException {
        if (value == null) {
            return 0L;
        } else {
            try {
                return Long.parseLong(value.trim());
            } catch (Exception e) {
                throw new RSBException("rsb:StrFormat", "Error parsing long value [" + value + "]");
            }
        }
    }

    /**
     * After trimming, 1, yes and true give true and 0, no and false give false, with the words
     * matched case-insensitively; null is false and "maybe" throws.
     */
    public static boolean getAsBool(String value) throws RSBException {
        if (value == null) {
            return false;
        } else {
            String nval = value.trim();
            if (!nval.equals("1") && !nval.toLowerCase().equals("yes") && !nval.toLowerCase().equals("true")) {
                if (!nval.equals("0") && !nval.toLowerCase().equals("no") && !nval.toLowerCase().equals("false")) {
                    throw new RSBException("rsb:StrFormat", "Error parsing boolean value [" + nval + "]");
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }
    }

    /**
     * Parses with the pattern below in the default locale and returns the parsed Date's toString;
     * null is treated as an empty string.
     */
    public static String getAsDate(String value) throws RSBException {
        if (value == null) {
            value = "";
        }

        try {
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM HH:mm:ss z");
            DateFormat dt_sup = fmt;
            return dt_sup.parse(value).toString();
        } catch (IllegalArgumentException e) {
            return value;
        } catch (ParseException e) {
            return value;
        }
    }
}
