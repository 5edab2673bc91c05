package BriroLor;

import java.util.Vector;

/**
 * One name=value piece of a header value made of ';'-separated pieces, as in Set-Cookie or
 * Content-Type ("text/plain; charset=utf-8"). A piece without '=' has that text as name and an
 * empty value.
 */
public class CookieHeaderParser {
	private String name;
	private String value;

	public CookieHeaderParser(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public boolean hasName(String name) {
		return this.name.equalsIgnoreCase(name);
	}

	/** Splits on ';' as written; values keep any quotes. */
	public static Vector<CookieHeaderParser> split(String header) {
		return pieces(header, false);
	}

	/** Splits on ';' outside quoted strings and takes the quotes off quoted values. */
	public static Vector parse(String header) {
		return pieces(header, true);
	}

	/**
	 * The first piece with that name, case ignored, wins. Absent and empty both give "".
	 */
	public static String getAttribute(Vector pieces, String name) {
		for (int i = 0; i < pieces.size(); i++) {
			CookieHeaderParser piece = (CookieHeaderParser)pieces.elementAt(i);
			if (piece.hasName(name)) {
				return piece.getValue();
			}
		}
		return "";
	}

	public static boolean hasAttribute(Vector pieces, String name) {
		for (int i = 0; i < pieces.size(); i++) {
			if (((CookieHeaderParser)pieces.elementAt(i)).hasName(name)) {
				return true;
			}
		}
		return false;
	}

	private static Vector<CookieHeaderParser> pieces(String header, boolean quoted) {
		Vector<CookieHeaderParser> result = new Vector<CookieHeaderParser>();
		if (header == null) {
			return result;
		}
		int start = 0;
		boolean inQuotes = false;
		// The loop runs one step past the end with a virtual ';' so the last piece is emitted;
		// Math.min keeps the substring in range.
		for (int i = 0; i <= header.length(); i++) {
			char c = i < header.length() ? header.charAt(i) : ';';
			// Example: a="x;y"; b=1 parses to a: x;y and b: 1, but splits to a: "x, then y" with
			// an empty value, then b: 1.
			if (quoted && c == '"') {
				inQuotes = !inQuotes;
			} else if (c == ';' && !inQuotes) {
				String piece = header.substring(start, Math.min(i, header.length())).trim();
				start = i + 1;
				// Empty pieces are dropped. Example: "a;;b" gives a and b.
				if (piece.length() == 0) {
					continue;
				}
				int eq = piece.indexOf('=');
				// Split at the first '=', so a value may itself contain '='.
				String name = eq < 0 ? piece : piece.substring(0, eq).trim();
				String value = eq < 0 ? "" : piece.substring(eq + 1).trim();
				if (quoted && value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				result.addElement(new CookieHeaderParser(name, value));
			}
		}
		return result;
	}
}
