/*
 * Parses and rebuilds SQL INSERT statements of the form INTO table, followed either by DEFAULT
 * VALUES or by a column list in parentheses and a matching VALUES list. Because parseInto starts
 * by expecting INTO, the parsing constructor relies on INSERT having been consumed already. It
 * fills tableName, columns and defaultValues and finishes with parseEnd, and toSql turns that
 * state back into text.
 */
package BriroLor;

/**
 * Top-level class for SQL INSERT statements.
 */
class InsertStatement extends Criteria {
    public boolean defaultValues = false;

    public InsertStatement() {
    	super();
    }

    public InsertStatement(SqlParser parser) throws Exception {
    	super();

		parseInto(parser);
		if (!parseDefaultValues(parser)) {
			parseColumnList(parser);
			// This runs only without DEFAULT VALUES, which needs no further VALUES keyword.
			parseValues(parser);
		}
		parseEnd(parser);
    }

    @Override
    protected Criteria newInstance() {
        return new InsertStatement();
    }

	@Override
	public String toSql() {
		StringBuilder sql = new StringBuilder();
		sql.append("INSERT INTO ").append(quoteName(tableName));

		if (columns.size() > 0) {
			sql.append(" (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) sql.append(", ");
				sql.append(quoteName((columns.get(i)).name));
			}
			sql.append(")");
		}

		if (defaultValues) {
			sql.append(" DEFAULT VALUES");
		} else if (columns.size() > 0) {
			sql.append(" VALUES (");
			for (int i = 0; i < columns.size(); i++) {
				if (i > 0) sql.append(", ");
				// Identifier values, including the @n names given to placeholders, are written as
				// they are; other tokens go through SqlParser.formatToken.
				if (((columns.get(i)).value).isIdentifier())
					sql.append(((columns.get(i)).value).text);
				else
					sql.append(SqlParser.formatToken((columns.get(i)).value));
			}
			sql.append(")");
		}

		return sql.toString();
	}

	public void parseInto(SqlParser parser) throws Exception {
		parser.expect("INTO");
		Assignment t = parser.next();
		if (t.isEnd())
			throw parser.error("Expected table name but statement ended prematurely.");
		tableName = t.text;
	}

	public boolean parseDefaultValues(SqlParser parser) throws Exception {
		// It only peeks, so a statement without DEFAULT leaves the token stream untouched for
		// parseColumnList.
		if (!parser.peek().equals("DEFAULT"))
			return false;

		parser.next();
		parser.expect("VALUES");
		defaultValues = true;
		return true;
	}

	public void parseColumnList(SqlParser parser) throws Exception {
		Assignment t = parser.next();
		if (!t.equals("("))
			throw parser.error("Expected '(' but found: " + parser.current());
		// The names up to the closing parenthesis are handed to parseColumns, and parseValues then
		// pairs each value with the column at the same position.
		parseColumns(parser, ")");
	}

	public void parseValues(SqlParser parser) throws Exception {
		Assignment t;
		int c = 0;

		t = parser.next();
		if (!t.equals("VALUES"))
			throw parser.error("Expected 'VALUES' but found: " + parser.current());

		t = parser.next();
		if (!t.equals("("))
			throw parser.error("Expected '(' but found: " + parser.current());

		do {
			t = parser.next();
			if (t.isEnd())
				throw parser.error("Expected value but statement ended prematurely.");
			if (c >= columns.size())
				throw parser.error("VALUE clause has more values than the column list.");
			// Each placeholder becomes an identifier named from parameterCounter, which then
			// advances: with the counter at 2, two placeholders become @2 and @3.
			if (t.equals(Assignment.PLACEHOLDER))
				t = new Assignment("@" + parameterCounter++, TokenType2.Identifier);
			(columns.get(c++)).value = t;

			t = parser.next();
			if (t == null)
				throw parser.error("Expected ')' but statement ended prematurely.");
			else if (t.equals(")"))
				break;
			else if (!t.equals(","))
				throw parser.error("Expected ',' but found: " + t);
		} while (true);

		// The counts must match exactly; together with the check inside the loop, three columns
		// require exactly three values.
		if (c < columns.size())
			throw parser.error("VALUES clause has fewer values than the column list.");
	}
}
