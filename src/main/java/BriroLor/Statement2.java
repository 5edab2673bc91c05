package BriroLor;

/**
 * A parsed SQL statement. Each kind is a subclass; a statement made by ofText keeps its text
 * unparsed (procedure names, pass-through queries).
 */
public class Statement2 {
	// The table, clause and parameter model of a SELECT, INSERT, UPDATE, DELETE or CACHE statement.
	public Criteria node;
	public String tableName = "";
	// The text the statement was parsed from; null for statements built in code.
	protected String text;

	protected Statement2() {
		// A Criteria subclass is its own model; other statements have none.
		node = this instanceof Criteria ? (Criteria) this : null;
	}

	public static Statement2 parse(String sql) throws Exception {
		SqlParser parser = new SqlParser(sql);
		Assignment keyword = parser.next();
		// Comments before the keyword are skipped.
		while (keyword.type == TokenType2.Comment)
			keyword = parser.next();
		Statement2 statement;
		if (keyword.equals("SELECT"))
			statement = new SelectClause(parser);
		else if (keyword.equals("INSERT"))
			statement = new InsertStatement(parser);
		else if (keyword.equals("UPDATE"))
			statement = new UpdateStatement(parser);
		else if (keyword.equals("DELETE"))
			statement = new DeleteStatement(parser);
		else if (keyword.equals("CACHE"))
			statement = new CacheStatement(parser);
		else if (keyword.equals("MEMORYQUERY"))
			statement = new MemoryQuery(parser);
		else if (keyword.equals("LOADMEMORYQUERY"))
			statement = new LoadMemoryQuery(parser);
		else if (keyword.equals("METAQUERY"))
			statement = new MetaQuery(parser);
		else if (keyword.isEnd())
			throw parser.error("The statement is empty.");
		else
			throw parser.error("Unsupported statement: " + keyword.text);
		// The text is set after the subclass has parsed, so getSql returns the statement as
		// written.
		statement.text = sql;
		return statement;
	}

	public static Statement2 ofText(String sql) {
		Statement2 statement = new Statement2();
		statement.text = sql;
		return statement;
	}

	public static Statement2 ofQuery(Criteria query) {
		// The query itself is returned, not a copy.
		return query;
	}

	// The base name for a result column label: the name as written, or "Expr" when there is none.
	public static String toAliasName(String name) {
		// Blank names give "Expr": "  " gives Expr, and " a " gives a.
		if (name == null || name.trim().length() == 0)
			return "Expr";
		return name.trim();
	}

	public SelectClause asSelect() {
		return this instanceof SelectClause ? (SelectClause) this : null;
	}

	public InsertStatement asInsert() {
		return this instanceof InsertStatement ? (InsertStatement) this : null;
	}

	public UpdateStatement asUpdate() {
		return this instanceof UpdateStatement ? (UpdateStatement) this : null;
	}

	public DeleteStatement asDelete() {
		return this instanceof DeleteStatement ? (DeleteStatement) this : null;
	}

	public CacheStatement asCache() {
		return this instanceof CacheStatement ? (CacheStatement) this : null;
	}

	public MemoryQuery asMemoryQuery() {
		return this instanceof MemoryQuery ? (MemoryQuery) this : null;
	}

	public LoadMemoryQuery asLoadMemoryQuery() {
		return this instanceof LoadMemoryQuery ? (LoadMemoryQuery) this : null;
	}

	public MetaQuery asMetaQuery() {
		return this instanceof MetaQuery ? (MetaQuery) this : null;
	}

	// The statement as given; statements built in code are written out from their model.
	public String getSql() {
		return text != null ? text : toSql();
	}

	// The statement written out again from its model, with any changes made since parsing; the
	// new text is the statement's text from then on.
	public String refreshSql() {
		// From now on getSql returns the rewritten text, not the text that was parsed.
		text = toSql();
		return text;
	}

	public String toSql() {
		// The base class has no model, so its SQL is only its text, or empty.
		return text == null ? "" : text;
	}

	protected Statement2 copyQuery() {
		// A copy of a plain statement keeps only its text.
		return ofText(text);
	}

	// Only comments and a closing ';' may follow the token last read.
	protected void parseEnd(SqlParser parser) throws Exception {
		Assignment token = parser.current();
		// A current token other than the end, ';' or a comment is the statement's last token, so
		// it is stepped over.
		if (!token.isEnd() && !token.isDelimiter(";") && token.type != TokenType2.Comment)
			token = parser.next();
		// Any number of ';' and comments may follow: "a;; -- c" passes.
		while (token.type == TokenType2.Comment || token.isDelimiter(";"))
			token = parser.next();
		if (!token.isEnd())
			throw parser.error("Unexpected '" + token.text + "' found after the end of the statement.");
	}
}
