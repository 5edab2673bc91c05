/*
 * Splits a string into tokens one call at a time, tracking its place in pos and stopping at end. A
 * token is a bare word ended by a space, a double-quoted string returned without its quotes or
 * escape backslashes, a {n} literal whose n characters follow a CRLF, or a parenthesized group
 * returned whole. Leading spaces before each token are skipped. Input that runs past the string
 * yields an empty token and ends tokenizing.
 */
package BriroLor;

class QuotedTokenizer {
	private String text;
	private int pos = 0;
	private int end;

	QuotedTokenizer(String data) {
		this(data, false);
	}
	
	QuotedTokenizer(String data, boolean allowParenthesis) {
		text = data;
		end = data.length();
		// A single leading '(' and trailing ')' are excluded from the range, so "(a b)" yields a
		// and b.
		if (allowParenthesis && end > 0) {
			if (data.charAt(0) == '(')
				pos++;
			if (data.charAt(end - 1) == ')')
				end--;
		}
	}

	String next() {
		return nextValue(true);
	}
	
	/**
	 * Returns the next value from the query string
	 */
	String nextValue(boolean allowIntegers) {
		if (!hasMore())
			return "";

		try {
			int start = pos;
			char c = text.charAt(pos++);
			while (c == ' ') {
				// skip past previous spaces
				c = text.charAt(pos++);
			}
			// Points start at the first non-space character, so skipped spaces are not part of the
			// token.
			start = pos - 1;
			String s;
			
			// length-prefixed literal: {n} followed by CRLF and n characters
			if (c == '{') {
				int end2 = text.indexOf('}', pos);
				int length = StringUtil.parseInt(text.substring(start + 1, end2));
				// Steps past the closing brace, the two-character CRLF and the literal. For
				// example, "{3}\r\nabc" yields abc and leaves pos at 8.
				pos = end2 + 1 + "\r\n".length() + length;
				int end3 = pos;

				if (pos < end && text.charAt(pos) == ' ')
					pos++;
				
				// return data
				s = text.substring(end2 + 1 + "\r\n".length(), end3);
			} else if (c == '"') {
				StringBuffer buffer = new StringBuffer();
				// readQuoted returns the index of the closing quote; adding 2 steps past it and
				// the separating space.
				pos = QuotedTokenizer.readQuoted(text, pos, buffer) + 2;
				s = buffer.toString();
			} else if (c == '(') {
				int parentheses = 1;
				while (pos < end) {
					c = text.charAt(pos++);
					
					switch (c) {
					case '"':
						// skip to string end
						pos = text.indexOf('"', pos);
						// A quote preceded by a backslash is escaped, so the search moves on to
						// the next quote.
						while (text.charAt(pos - 1) == '\\')
							pos = text.indexOf('"', pos + 1);
						pos++;							
						break;
					case '(':
						parentheses++;
						break;
					case ')':
						parentheses--;
						break;
					case '{':
						int end2 = text.indexOf('}', pos);
						int length = StringUtil.parseInt(text.substring(pos, end2));
						pos = end2 + 1 + "\r\n".length() + length;
						break;
					}

					// Stops when the bracket matching the opening one closes, and the token keeps
					// both brackets. For example, "(a (b)) c" yields "(a (b))".
					if (parentheses == 0)
						break;
				}
			
				// return data
				int end3 = pos;
				if (pos < end && text.charAt(pos) == ' ')
					pos++;
				
				return text.substring(start, end3);
			} else {
				// find the space
				pos = text.indexOf(' ', pos) + 1;
				// indexOf returning -1 makes pos 0. pos is then set to end + 1, so the last word
				// runs to the end of the text.
				if (pos == 0)
					pos = end + 1;
				s = text.substring(start, pos - 1);
			}

			return s;
		} catch (IndexOutOfBoundsException ex) {
			// end of string
			pos = end;
			return "";				
		}
	}

	boolean hasMore() {
		return (pos < end);
	}
	
	static int readQuoted(String text, int pos, StringBuffer sb) {
		while (pos < text.length()) {
			char c = text.charAt(pos);
			
			if (c == '"') {
				break;
			} else if (c == '\\' && pos < text.length() - 1) {
				c = text.charAt(++pos);
				
				// Only \\ and \" lose their backslash; other escapes such as \n are kept as two
				// characters.
				if (c != '"' && c != '\\')
					sb.append('\\');
			}
			sb.append(c);
			pos++;
		}
		return pos;
	}
	
	static String quote(String value) {
		StringBuffer buffer = new StringBuffer();
		
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			
			if (c == '\\' || c == '"') {
				// A backslash or quote in the first or last position is dropped, not escaped. So a
				// value already wrapped in quotes, like "ab", comes out as "ab" rather than nested
				// quotes.
				if (i == 0 || i + 1 == value.length())
					continue;
				buffer.append('\\');
			}
			buffer.append(c);
		}

		return '"' + buffer.toString() + '"';
	}

}
