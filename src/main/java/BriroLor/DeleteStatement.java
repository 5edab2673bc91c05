package BriroLor;

/**
 * DELETE FROM table [WHERE condition]
 */
class DeleteStatement extends Criteria {

	public DeleteStatement() {
	}

	public DeleteStatement(SqlParser parser) throws Exception {
		parser.expect("FROM");
		Assignment token = parser.next();
		if (token.isEnd())
			throw parser.error("Expected table name but statement ended prematurely.");
		tableName = token.text;
		parseWhere(parser, true);
		parseEnd(parser);
	}

	@Override
	protected Criteria newInstance() {
		return new DeleteStatement();
	}

	@Override
	public String toSql() {
		StringBuilder sql = new StringBuilder("DELETE FROM ").append(quoteName(tableName));
		if (where != null) {
			sql.append(" WHERE ");
			appendWhere(sql);
		}
		return sql.toString();
	}
}
