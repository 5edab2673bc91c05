package BriroLor;

/**
 * LOADMEMORYQUERY 'sql': the table that the inner statement reads is loaded into the in-memory cache.
 */
class LoadMemoryQuery extends Statement2 {
	public String sql;

	public LoadMemoryQuery(SqlParser parser) throws Exception {
		this.sql = parser.readString();
		parseEnd(parser);
		// The inner statement is parsed only for its table name; sql itself is kept as text.
		this.tableName = Statement2.parse(sql).tableName;
	}

	@Override
	public String toSql() {
		return "LOADMEMORYQUERY " + SqlParser.formatToken(new Assignment(sql, TokenType2.Str));
	}
}
