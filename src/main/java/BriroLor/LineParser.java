package BriroLor;

import java.util.Vector;

/**
 * Splits "Name: value" header lines (also iCalendar content lines); a line that starts with a
 * space or tab continues the header before it.
 */
public class LineParser {
    /**
     * Filled once by the constructor and never changed after, so count and the index getters stay
     * stable.
     */
    private final Vector fields = new Vector();

    public LineParser(String text) {
        parse(fields, text);
    }

    public int count() { return fields.size(); }
    public String getName(int index) { return ((NamedValue2) fields.elementAt(index)).getName(); }
    public String getValue(int index) { return ((NamedValue2) fields.elementAt(index)).getValue(); }

    /** The name before the colon; empty for a continuation line or a line without a colon. */
    public static String getName(String line) {
        // A leading space or tab marks a continuation even when the line holds a colon, so " x: y"
        // is never a header named x.
        if (line.length() == 0 || line.charAt(0) == ' ' || line.charAt(0) == '\t') return "";
        int colon = line.indexOf(':');
        return colon < 0 ? "" : line.substring(0, colon).trim();
    }

    /** The text after the colon without its leading blanks; the whole line when it has no name. */
    public static String getValue(String line) {
        // For a continuation this trims the blanks that marked it before the text is appended to
        // the previous value.
        if (getName(line).length() == 0) return line.trim();
        int i = line.indexOf(':') + 1;
        while (i < line.length() && (line.charAt(i) == ' ' || line.charAt(i) == '\t')) i++;
        return line.substring(i);
    }

    public static String headerName(String line) { return getName(line); }
    public static String headerValue(String line) { return getValue(line); }

    /** Adds a NamedValue2 per header of the text to the list, with folded lines joined. */
    public static void parse(Vector list, String text) {
        // "\r?\n" splits both CRLF and LF text; a lone CR stays inside its line.
        String[] lines = text.split("\r?\n");
        NamedValue2 last = null;
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            // Blank lines are skipped, so a blank line does not end a folded header.
            if (line.length() == 0) continue;
            String name = getName(line);
            // A continuation with no header before it becomes its own entry with an empty name.
            if (name.length() == 0 && last != null) {
                last.appendValue(getValue(line));
            } else {
                last = new NamedValue2(name, getValue(line));
                list.addElement(last);
            }
        }
    }

    public static void addHeaders(Vector list, String text) { parse(list, text); }

    /** The first header of the name, ignoring case, or null. */
    public static NamedValue2 find(Vector list, String name) {
        for (int i = 0; i < list.size(); i++) {
            NamedValue2 field = (NamedValue2) list.elementAt(i);
            if (field.matchesName(name)) return field;
        }
        return null;
    }
}
