package belvomex.rsbops;

import BriroLor.Operation;

import belvomex.RSBException;

/**
 * Defines namespace constants commonly used by operations.
 */
public class Core {
    public static final String RSB_NS           = "<ns prefix='rsb' name='http://www.belvomex.com/ns?RsbOps/v2/'/>";
    public static final String INFO_NS          = "<ns prefix='info' name='http://www.belvomex.com/ns?RsbOps/v2/'/>";
    public static final String FILE_NS          = "<ns prefix='file' name='http://www.belvomex.com/ns?RsbOps/v2/'/>";
    public static final String FEED_NS          = "<ns prefix='feed' name='http://www.belvomex.com/ns?RsbOps/v2/'/>";
    public static final String DATE_FORMATTER_NS = "<ns prefix='date' name=http://www.belvomex.com/formatters/date />";
    public static final String HTML_FORMATTER_NS = "<ns prefix=html name=http://www.belvomex.com/formatters/html />";
    public static final String MISC_FORMATTER_NS = "<ns prefix=misc name=http://www.belvomex.com/formatters/misc />";
    public static final String MATH_FORMATTER_NS = "<ns prefix=math name=http://www.belvomex.com/formatters/math />";
    public static final String FORMAT_FORMATTER_NS = "<ns prefix=format name=http://www.belvomex.com/formatters/format />";
    public static final String STRING_FORMATTER_NS = "<ns prefix=string name=http://www.belvomex.com/formatters/string />";

    public static final String OP_LIST_FILE     = "oplist.xml";
    public static final String EVAL_LIST_FILE   = "evallist.xml";

    /**
     * Given a class name, get the operation name.
     * @param name The class name.
     * @return The operation name.
     */
    public static String decodeName (String name) {
        // Null or empty names give null.
        if (null == name || 0 == name.length()) {
            return null;
        }

        int loc = name.lastIndexOf('.');
        char[] a = name.toCharArray();

        // If it starts with a capital letter, or has a dot, return null.
        if (loc != -1 || (a[0] >= 'A' && a[0] <= 'Z')) {
            return null;
        }

        // Otherwise, find the first capital letter in the string.
        loc = -1;

        for (int i = 0; i < a.length; i++) {
            if (a[i] >= 'A' && a[i] <= 'Z') {
                loc = i;
                break;
            }
        }

        if (loc == -1 || loc == 0) {
            return null;
        }

        // Construct the package name out of the first half, then append ops. then the last half of the name.
        return new String(a, 0, loc) + "ops." + name.substring(loc);
    }

    /**
     * Given a string, parse it into a long.
     * @param value String as a long.
     * @return The String as a long.
     */
    public static long getAsLong (String value) throws RSBException {
        // A null value gives 0 rather than an error. Surrounding whitespace is trimmed before
        // parsing.
        long val = 0;
        try {
            if (value == null)
                val = 0;
            else
                val = Long.parseLong(value.trim());
        } catch (Exception ex) {
            throw new RSBException("rsb:StrFormat", "Error parsing long value [" + String.valueOf(value) + "]");
        }
        return val;
    }

    /**
     * Given a string, parse it into a long.  If the value is null or cannot be parsed, return the default value.
     * @param value String as a long.
     * @param val Default value
     * @return The String as a long.
     */
    public static long getAsLongDef (String value, long val) throws RSBException {
        // A value that is null or will not parse returns the default. This method never actually
        // throws.
        try {
            if (value == null)
                return val;
            else
                val = Long.parseLong(value.trim());
        } catch (Exception ex) { }
        return val;
    }

    /**
     * Given a class name, get the operation name.
     * @param name The class name.
     * @param OpType The operation type; 2, 3 and 4 select the formatter packages to strip.
     * @return The operation name.
     */
    static String encodeName(String name, int OpType)
    {
        // The package may carry the operation name prefix.
        // For example: fileops.Read ==> fileRead
        String retVal = name;

        char [] delim = {'.'};

        String [] parts = name.split("\\.");

        // Example: "belvomex.rsbops.fileops.Read" gives "fileRead". The part before "ops" must be at
        // least two characters and start with a lowercase letter; otherwise the name is kept
        // whole.
        if (parts.length > 1) {

            int opsIndex = parts[parts.length-2].indexOf("ops");

            if (opsIndex != -1) {

                char [] chars = parts[parts.length-2].substring(0, opsIndex).toCharArray();

                if ((chars.length > 1) && (chars[0] >= 'a') && (chars[0] <= 'z')) {
                    retVal = new String(chars) + parts[parts.length-1];
                }
            }
        }

        int index = 0;
        String strippedName = null;

        // Formatter types have their package prefix stripped.
        switch (OpType) {

            case 2 :
                strippedName = "belvomex.formatters.";
                break;

            case 3 :
                strippedName = "belvomex.itemformatters.";
                break;

            case 4 :
                strippedName = "belvomex.feedformatters.";
                break;
        }

        // Stripping applies to the result of the step above. For example, "belvomex.formatters.Date"
        // with type 2 becomes "date". Names without the prefix, or other types, pass through
        // unchanged.
        if (strippedName != null) {

            if ((index = retVal.indexOf(strippedName)) != -1) {
                retVal = retVal.substring(index + strippedName.length()).toLowerCase();
            }
        }

        return retVal;
    }

    static String getValidInfo (Operation op) {
        return op.getInfo();
    }
}
