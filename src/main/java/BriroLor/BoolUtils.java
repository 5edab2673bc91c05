package BriroLor;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.List;

/**
 * Conversions between setting texts and values: connection strings, boolean texts and the type
 * names that scripts give to columns.
 */
public class BoolUtils
{
    /**
     * Reads "name=value" pairs separated by ';'. A value may be quoted with ' or ", which lets it
     * hold ';' and '=' (a doubled quote stands for one). Keys are kept as written, blanks and case
     * included, and unquoted values keep their blanks. A later pair replaces an earlier one of the
     * same key, and a piece without '=' is a key with an empty value.
     */
    public static Hashtable<String, String> parseProperties(String text)
    {
        Hashtable<String, String> result = new Hashtable<String, String>();
        // Null text gives an empty table.
        if (text == null)
            return result;
        // Example: "a=1; b = 'x;y' ;c" gives "a" to "1", " b " to "x;y" and "c" to "".
        int i = 0;
        int length = text.length();
        while (i < length) {
            int keyStart = i;
            // The key ends at '=' or ';', so "a;b=1" makes "a" a key with an empty value.
            while (i < length && text.charAt(i) != '=' && text.charAt(i) != ';')
                i++;
            String key = text.substring(keyStart, i);
            StringBuilder value = new StringBuilder();
            if (i < length && text.charAt(i) == '=') {
                i++;
                int valueStart = i;
                // Blanks are skipped only to look for an opening quote; an unquoted value restarts
                // at valueStart and keeps them.
                while (i < length && text.charAt(i) == ' ')
                    i++;
                if (i < length && (text.charAt(i) == '\'' || text.charAt(i) == '"')) {
                    char quote = text.charAt(i++);
                    while (i < length) {
                        char c = text.charAt(i++);
                        if (c == quote) {
                            // A doubled quote is taken as one: 'it''s' gives it's.
                            if (i < length && text.charAt(i) == quote)
                                i++;
                            else
                                break;
                        }
                        value.append(c);
                    }
                    // anything between the closing quote and the next ';' is dropped
                    while (i < length && text.charAt(i) != ';')
                        i++;
                }
                else {
                    // Unquoted values run to the next ';' and cannot hold one.
                    i = valueStart;
                    while (i < length && text.charAt(i) != ';')
                        value.append(text.charAt(i++));
                }
            }
            // Steps over the ';' that ended this pair, or past the end of the text.
            i++;
            // Pieces with a blank key, as in ";;" or "=x", are dropped.
            if (key.trim().length() > 0)
                result.put(key, value.toString());
        }
        return result;
    }

    public static Hashtable parseConnectionString(String text)
    {
        return parseProperties(text);
    }

    public static boolean isTrue(String text)
    {
        return Formatter.parseBool(text, false);
    }

    // Column names are matched without regard to case.
    public static boolean contains(String name, List<String> names)
    {
        // Null entries are skipped, and a null name matches nothing.
        for (String candidate : names) {
            if (candidate != null && candidate.equalsIgnoreCase(name))
                return true;
        }
        return false;
    }

    public static boolean containsName(String name, List<String> names)
    {
        return contains(name, names);
    }

    /**
     * The Java class for a script type name, with or without the "xs:" prefix; unknown names are
     * strings.
     */
    public static Class classFor(String typeName)
    {
        // A null name falls through to String.
        String type = typeName == null ? "" : typeName.trim().toLowerCase();
        if (type.startsWith("xs:"))
            type = type.substring(3);
        if (type.equals("int") || type.equals("integer") || type.equals("int32"))
            return int.class;
        if (type.equals("long") || type.equals("int64"))
            return long.class;
        if (type.equals("double") || type.equals("float"))
            return double.class;
        if (type.equals("decimal"))
            return BigDecimal.class;
        if (type.equals("boolean") || type.equals("bool"))
            return boolean.class;
        if (type.equals("byte"))
            return Byte.class;
        if (type.equals("date") || type.equals("datetime"))
            return java.sql.Date.class;
        if (type.equals("time"))
            return java.sql.Time.class;
        return String.class;
    }

    /**
     * A setting text as a value of the given type; Class.class reads a type name. Missing text,
     * or text that does not convert, gives the default.
     */
    public static Object convert(Object value, Class type, Object defaultValue)
    {
        if (value == null)
            return defaultValue;
        // Parsing uses the trimmed text, so " 42 " reads as 42; the last fallback returns the
        // untrimmed value.toString().
        String text = value.toString().trim();
        try {
            if (type == Class.class)
                return classFor(text);
            if (type == boolean.class || type == Boolean.class)
                return Boolean.valueOf(Formatter.parseBoolean(text, false));
            if (type == int.class || type == Integer.class)
                return Integer.valueOf(text);
            if (type == long.class || type == Long.class)
                return Long.valueOf(text);
            if (type == double.class || type == Double.class)
                return Double.valueOf(text);
            if (type == BigDecimal.class)
                return new BigDecimal(text);
            return value.toString();
        }
        catch (RuntimeException e) {
            // NumberFormatException is a RuntimeException, so text that does not parse gives
            // defaultValue.
            return defaultValue;
        }
    }
}
