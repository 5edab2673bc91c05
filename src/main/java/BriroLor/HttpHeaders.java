/*
 * Parses raw header text into an ordered list of name/value pairs and formats such a list back
 * into text. Lines end in CRLF, and a line starting with a space or tab continues the previous
 * header, joined with its CRLF kept. Entries with an empty name are folded into the previous
 * entry's value, and lookups return the first entry whose name matches.
 */
package BriroLor;

import java.util.Vector;

class HttpHeaders {

	/**
	 * Unparsed text; parseHeaders must run after setRaw, since only the constructor taking text
	 * does both.
	 */
	private String rawText = "";

	private Vector headers = new Vector();

	HttpHeaders() {

	}

	HttpHeaders(String rawHeaders) {
		setRaw(rawHeaders);
		parseHeaders();
	}

	public void setRaw(String rawHeaders) {
		rawText = rawHeaders;
	}

	public int size() {
		return headers.size();
	}

	public String nameAt(int i) {
		return ((NamedValue2) headers.elementAt(i)).getName();
	}

	public String valueAt(int i) {
		return ((NamedValue2) headers.elementAt(i)).getValue();
	}

	public void parseHeaders() {
		parse(headers, rawText);
	}

	private static boolean isWhitespace(char c) {
		return (c == ' ' || c == '\t');
	}

	/**
	 * Returns the text before the first colon, the whole line when there is no colon, and "" for
	 * empty lines or lines starting with whitespace.
	 */
	static String parseName(String header) {
		if (header == null || header.length() == 0 || isWhitespace(header.charAt(0))) {
			return "";
		}

		int index = header.indexOf(':');
		if (index == -1) {
			index = header.length();
		}

		return header.substring(0, index);
	}

	/**
	 * A continuation line that starts with whitespace is returned whole, leading whitespace
	 * included.
	 */
	static String parseValue(String header) {
		if (header == null || header.length() == 0 || isWhitespace(header.charAt(0))) {
			return header.substring(0);
		}

		//look for ": " first, since the name is always followed immediately
		//by ':', but the value may itself contain ':' (e.g. in a URL)
		int index = header.indexOf(": ");
		if (index != -1) {
			return header.substring(index + 2);
		}

		// Without ": " the value starts right after the first colon, so "X:y" gives "y", and a
		// line with no colon gives "".
		index = header.indexOf(':');
		if (index == -1) {
			return "";
		}

		return header.substring(index + 1);
	}

	public static void parse(Vector headers, String headerText) {

		// The target list is cleared first, so parsing replaces its contents rather than appending
		// to them.
		headers.clear();

		if (headerText == null || headerText.length() == 0) {
			return;
		}

		int linePos = 0;

		while (linePos < headerText.length()) {
			String header = "";

			// Collects one logical header, consuming physical lines for as long as the next one
			// begins with a space or tab.
			while (linePos < headerText.length()) {
				int terminator = headerText.indexOf("\r\n", linePos);
				
				

				if (terminator == -1) {
					header += headerText.substring(linePos);
					linePos = headerText.length();
					
					break;
				}

				header += headerText.substring(linePos, terminator);
				linePos = terminator + 2;

				// Stops at the end of the text before charAt would read past it.
				if (linePos == headerText.length()) {
					break;
				}

				if (!isWhitespace(headerText.charAt(linePos))) {
					break;
				}

				// Continuation lines keep their CRLF inside the value; e.g. "A: 1\r\n\tmore\r\nB:
				// 2" yields A with value "1\r\n\tmore", then B with "2".
				header += "\r\n";

			}

			// A blank line produces an empty header and is skipped.
			if (header.length() == 0) {
				continue;
			}

			int pos = header.indexOf(':');
			// Lines without a colon are dropped.
			if (pos < 0) {
				continue;
			}

			String name = header.substring(0, pos++).trim();

			while (pos < header.length() && isWhitespace(header.charAt(pos))) {
				pos++;
			}

			String value = header.substring(pos).trim();

			// A line like ": extra" has an empty name and appends its value to the entry parsed
			// before it.
			if (name.length() == 0) {
				((NamedValue2) headers.lastElement()).appendValue(value);
				continue;
			}

			headers.addElement(new NamedValue2(name, value));
		}
	}

	/**
	 * Writes each entry as "Name: value" plus CRLF; an entry with an empty name is written as "
	 * value" only, so parsing it back joins it to the previous header as a continuation.
	 */
	public static String format(Vector headers) {
		String rawHeaderText = "";

		for (int i = 0; i < headers.size(); i++) {
			NamedValue2 header = (NamedValue2) headers.elementAt(i);

			if (header.getName().length() > 0) {
				rawHeaderText += header.getName() + ":";
			}

			rawHeaderText += " " + header.getValue() + "\r\n";
		}

		return rawHeaderText;
	}

	public static boolean containsHeader(Vector headers, String name) {
		for (int i = 0; i < headers.size(); i++) {
			NamedValue2 header = (NamedValue2) headers.elementAt(i);
			if (header.matchesName(name)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Returns the first match in list order, or null for a null list or when nothing matches.
	 */
	public static NamedValue2 findHeader(Vector headers, String name) {
		if (headers == null) {
			return null;
		}

		for (int i = 0; i < headers.size(); i++) {
			NamedValue2 header = (NamedValue2) headers.elementAt(i);
			if (header.matchesName(name)) {
				return header;
			}
		}

		return null;
	}

	/**
	 * A missing header gives "" rather than null, so an absent header and an empty value look the
	 * same.
	 */
	public static String getHeaderValue(Vector headers, String name) {
		NamedValue2 header = findHeader(headers, name);

		if (header != null) {
			return header.getValue();
		} else {
			return "";
		}
	}
}
