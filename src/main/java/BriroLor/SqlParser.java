/*
 * Splits SQL text into tokens on demand. next() returns the token after current(), using the one
 * peek() has already read if there is one, so at most one token is read ahead. readNext skips
 * whitespace and picks the token kind from the first one or two characters: comments, quoted
 * strings and identifiers, numbers, names, NULL, placeholders, delimiters and operators.
 * expressionMode changes how '-' and '*' are read, so it must be set before the tokens it should
 * affect are read, including any token already peeked.
 */
package BriroLor;

/**
 * Reads SQL text as a stream of tokens: current() is the token last read, next() reads one more,
 * peek() looks one ahead without moving.
 */
class SqlParser {
	private final String sql;
	private int position = 0;
	/**
	 * Starts as EMPTY, so isAtEnd() is true until the first next().
	 */
	private Assignment current = Assignment.EMPTY;
	private Assignment lookahead = null;
	// Inside expr(...), arithmetic signs and '*' are operators rather than names or number signs.
	public boolean expressionMode = false;

	public SqlParser(String sql) {
		this.sql = sql == null ? "" : sql;
	}

	public Assignment current() {
		return current;
	}

	public Assignment next() throws Exception {
		if (lookahead != null) {
			current = lookahead;
			lookahead = null;
		} else {
			current = readNext();
		}
		return current;
	}

	public Assignment peek() throws Exception {
		if (lookahead == null)
			lookahead = readNext();
		return lookahead;
	}

	public boolean isAtEnd() {
		return current.isEnd();
	}

	public void expect(String word) throws Exception {
		Assignment token = next();
		if (!token.equals(word))
			throw error("Expected " + word + " but found: " + (token.isEnd() ? "end of statement" : token.text));
	}

	public String readString() throws Exception {
		Assignment token = next();
		if (token.type != TokenType2.Str)
			throw error("Expected a quoted string but found: " + token.text);
		return token.text;
	}

	public Exception error(String message) {
		return new Exception(message);
	}

	public static String formatToken(Assignment token) {
		switch (token.type) {
		case Str:
			// Single quotes are doubled, so it's becomes 'it''s'.
			return "'" + token.text.replace("'", "''") + "'";
		case Null:
			return "NULL";
		case Identifier:
			return token.isParameter() ? token.text : quoteIdentifier(token.text);
		default:
			return token.text;
		}
	}

	public static String quoteIdentifier(String name) {
		// A ] inside the name is doubled, so a]b becomes [a]]b].
		return "[" + name.replace("]", "]]") + "]";
	}

	private Assignment readNext() throws Exception {
		int length = sql.length();
		while (position < length && Character.isWhitespace(sql.charAt(position)))
			position++;
		if (position >= length)
			return Assignment.EMPTY;
		char c = sql.charAt(position);
		char following = position + 1 < length ? sql.charAt(position + 1) : '\0';
		int start = position;

		if (c == '-' && following == '-') {
			int end = sql.indexOf('\n', position);
			position = end < 0 ? length : end + 1;
			// A -- comment runs to the end of the line or of the text, and the newline itself is
			// consumed.
			return new Assignment(sql.substring(start + 2, end < 0 ? length : end).trim(), TokenType2.Comment);
		}
		if (c == '/' && following == '*') {
			int end = sql.indexOf("*/", position + 2);
			if (end < 0)
				throw error("Comment is not closed.");
			position = end + 2;
			return new Assignment(sql.substring(start + 2, end).trim(), TokenType2.Comment);
		}
		if (c == '\'')
			return new Assignment(readQuoted('\''), TokenType2.Str);
		if (c == '"' || c == '`')
			return new Assignment(readQuoted(c), TokenType2.Identifier, true);
		if (c == '[')
			return new Assignment(readQuoted(']'), TokenType2.Identifier, true);
		// A '-' starts a number only outside expressionMode; there -3 is one Number token, while
		// inside it '-' is an Operator and 3 follows as a Number.
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(following))
				|| (c == '-' && !expressionMode && (Character.isDigit(following) || following == '.'))) {
			position++;
			while (position < length) {
				char d = sql.charAt(position);
				if (Character.isDigit(d) || d == '.') {
					position++;
				} else if ((d == 'e' || d == 'E') && position + 1 < length
						&& (Character.isDigit(sql.charAt(position + 1)) || sql.charAt(position + 1) == '-' || sql.charAt(position + 1) == '+')) {
					position += 2;
				} else {
					break;
				}
			}
			return new Assignment(sql.substring(start, position), TokenType2.Number);
		}
		if (isNameStart(c)) {
			while (position < length && isNamePart(sql.charAt(position)))
				position++;
			String name = sql.substring(start, position);
			if (name.equalsIgnoreCase("NULL"))
				return Assignment.NULL_VALUE;
			return new Assignment(name, TokenType2.Identifier);
		}
		// Moves past the single character here; the two-character operators below step once more,
		// and following was read before this move.
		position++;
		if (c == '?')
			return new Assignment(Assignment.PLACEHOLDER, TokenType2.Identifier);
		if (c == ',' || c == '(' || c == ')' || c == '.' || c == ';')
			return new Assignment(String.valueOf(c), TokenType2.Delimiter);
		// Outside expressionMode '*' is a name, as in SELECT *; inside expressionMode it falls
		// through to the operator cases.
		if (c == '*' && !expressionMode)
			return new Assignment("*", TokenType2.Identifier);
		if ((c == '<' && (following == '=' || following == '>')) || (c == '>' && following == '=')
				|| (c == '!' && following == '=') || (c == '|' && following == '|')) {
			position++;
			String op = sql.substring(start, position);
			// <> is returned as !=, so callers see one form for not-equal.
			return new Assignment(op.equals("<>") ? "!=" : op, TokenType2.Operator);
		}
		return new Assignment(String.valueOf(c), TokenType2.Operator);
	}

	// A doubled closing character stands for itself.
	private String readQuoted(char close) throws Exception {
		StringBuilder text = new StringBuilder();
		position++;
		while (position < sql.length()) {
			char c = sql.charAt(position++);
			if (c == close) {
				// So 'a''b' reads as a'b, while a single closing character ends the text.
				if (position < sql.length() && sql.charAt(position) == close) {
					text.append(c);
					position++;
				} else {
					return text.toString();
				}
			} else {
				text.append(c);
			}
		}
		throw error("Missing closing " + close + " in the statement.");
	}

	private static boolean isNameStart(char c) {
		// @, # and $ may start a name, so @id and #temp are read as Identifier tokens.
		return Character.isLetter(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}

	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_' || c == '@' || c == '#' || c == '$';
	}
}
