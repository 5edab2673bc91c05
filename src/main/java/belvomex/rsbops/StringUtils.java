package belvomex.rsbops;

/**
 * Text helpers of the vCard and parameter readers.
 */
class StringUtils {
    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** The text of a value; null becomes empty. */
    static String toText(Object value) {
        return value == null ? "" : value.toString();
    }
}
