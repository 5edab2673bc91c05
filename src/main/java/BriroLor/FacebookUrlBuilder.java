package BriroLor;

/**
 * Builds a request text piece by piece: XML bodies, iCalendar lines or a query string. With a
 * separator set, each part given to append is joined to the text before it by that separator;
 * appendText and appendChar add their text as it is.
 */
public class FacebookUrlBuilder {
    private final StringBuffer text = new StringBuffer();
    private char separator = 0;

    /** Starts over from the given text, for instance a query string sent by the server. */
    public void load(String value) {
        text.setLength(0);
        if (value != null) {
            text.append(value);
        }
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    public void append(String part) {
        if (separator != 0 && text.length() > 0 && text.charAt(text.length() - 1) != separator) {
            text.append(separator);
        }
        text.append(part);
    }

    public void appendText(String value) {
        text.append(value);
    }

    public void appendChar(char c) {
        text.append(c);
    }

    public String getValue() {
        return text.toString();
    }

    public String build() {
        return text.toString();
    }

    public String toString() {
        return text.toString();
    }
}
