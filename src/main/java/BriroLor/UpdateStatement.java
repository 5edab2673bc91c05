/*
 * Parses an UPDATE statement into a table name, a list of column assignments and an optional WHERE
 * condition, and writes it back as SQL text with toSql.
 */
package BriroLor;

/**
 * UPDATE table SET column = value, ... [WHERE condition]
 */
class UpdateStatement extends Criteria {

	public UpdateStatement() {
	}

	/**
	 * Reads tokens in order: table name, SET, one or more column = value pairs separated by
	 * commas, then the WHERE clause and the statement end; a missing part raises parser.error.
	 */
	public UpdateStatement(SqlParser parser) throws Exception {
		Assignment token = parser.next();
		if (token.isEnd())
			throw parser.error("Expected table name but statement ended prematurely.");
		tableName = token.text;
		parser.expect("SET");
		do {
			Assignment column = parser.next();
			// The column must be an identifier token; a number, string or operator here is
			// rejected.
			if (column.type != TokenType2.Identifier)
				throw parser.error("Expected column name but found: " + (column.isEnd() ? "end of statement" : column.text));
			parser.expect("=");
			Assignment value = parser.next();
			if (value.isEnd())
				throw parser.error("Expected value but statement ended prematurely.");
			// Placeholders are numbered in order, SET values before the WHERE clause.
			if (value.equals(Assignment.PLACEHOLDER))
				value = new Assignment("@" + parameterCounter++, TokenType2.Identifier);
			// Each assignment is an AttributeRef named and aliased by the column, with the value
			// token kept as is for toSql to format.
			AttributeRef ref = new AttributeRef(column.text);
			ref.alias = column.text;
			ref.value = value;
			columns.add(ref);
		} while (parser.peek().equals(",") && parser.next() != null);
		parseWhere(parser, true);
		parseEnd(parser);
	}

	@Override
	protected Criteria newInstance() {
		return new UpdateStatement();
	}

	@Override
	public String toSql() {
		// Builds "UPDATE t SET c1 = v1, c2 = v2" with names through quoteName and values through
		// SqlParser.formatToken, adding WHERE only when a condition was parsed.
		StringBuilder sql = new StringBuilder("UPDATE ").append(quoteName(tableName)).append(" SET ");
		for (int i = 0; i < columns.size(); i++) {
			if (i > 0)
				sql.append(", ");
			sql.append(quoteName(columns.get(i).name)).append(" = ").append(SqlParser.formatToken(columns.get(i).value));
		}
		if (where != null) {
			sql.append(" WHERE ");
			appendWhere(sql);
		}
		return sql.toString();
	}
}
