package BriroLor;

/**
 * One token of SQL text as SqlParser reads it.
 */
class Assignment {
	// The text of a positional parameter as written in the statement.
	public static final String PLACEHOLDER = "?";
	public static final Assignment EMPTY = new Assignment("", TokenType2.End);
	public static final Assignment NULL_VALUE = new Assignment("NULL", TokenType2.Null);

	public String text;
	public TokenType2 type;
	// Set for names written in brackets or quotes, which are never keywords.
	public boolean quoted = false;

	public Assignment(String text, TokenType2 type) {
		this.text = text;
		this.type = type;
	}

	public Assignment(String text, TokenType2 type, boolean quoted) {
		this(text, type);
		this.quoted = quoted;
	}

	public boolean isEnd() {
		return type == TokenType2.End;
	}

	// Keywords and punctuation compare ignoring case; string literals and quoted names never match.
	public boolean equals(String word) {
		return word != null && !quoted && type != TokenType2.Str && type != TokenType2.End
				&& text.equalsIgnoreCase(word);
	}

	public boolean isKeyword(String word) {
		return type == TokenType2.Identifier && equals(word);
	}

	public boolean isDelimiter(String delimiter) {
		return type == TokenType2.Delimiter && text.equals(delimiter);
	}

	public boolean isLiteral() {
		return type == TokenType2.Str || type == TokenType2.Number || type == TokenType2.Null;
	}

	public boolean isIdentifier() {
		return type == TokenType2.Identifier;
	}

	// Named parameters start with '@'; the parser renames each '?' to "@1", "@2" and so on.
	public boolean isParameter() {
		return type == TokenType2.Identifier && !quoted
				&& (text.startsWith("@") || text.equals(PLACEHOLDER));
	}

	public String toString() {
		return text;
	}
}
