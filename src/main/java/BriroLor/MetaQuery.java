package BriroLor;

/**
 * METAQUERY 'sql': SQL run as given against the cache of the driver's metadata tables.
 */
class MetaQuery extends Statement2 {
	public String sql;

	public MetaQuery(SqlParser parser) throws Exception {
		this.sql = parser.readString();
		// Unlike LOADMEMORYQUERY, no table name is taken from the inner SQL.
		parseEnd(parser);
	}

	@Override
	public String toSql() {
		return "METAQUERY " + SqlParser.formatToken(new Assignment(sql, TokenType2.Str));
	}
}
