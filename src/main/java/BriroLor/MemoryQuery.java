/*
 * Statement that holds a table name and raw SQL text. It is parsed from a table identifier
 * followed by a string token, and toSql renders it back as MEMORYQUERY followed by the formatted
 * identifier and string.
 */
package BriroLor;

class MemoryQuery extends Statement2 {
    public String sql;

    public MemoryQuery() {
    }

    public MemoryQuery(String sql) {
        // The one-argument form sets an empty table name.
        this.tableName = "";
        this.sql = sql;
    }

    public MemoryQuery(String tableName, String sql) {
        this.tableName = tableName;
        this.sql = sql;
    }

    public MemoryQuery(SqlParser parser)
            throws Exception {
        // Token order matters: the table identifier comes first, then the SQL string, and parseEnd
        // is called last.
        this.tableName = parser.next().text;
        this.sql = parser.readString();
        parseEnd(parser);
    }

    @Override
    public String toSql() {
        return "MEMORYQUERY " + 
            SqlParser.formatToken(new Assignment(tableName, TokenType2.Identifier)) + 
            " " + SqlParser.formatToken(new Assignment(sql, TokenType2.Str));
    }

    @Override
    protected Statement2 copyQuery() {
        return new MemoryQuery(this.tableName, this.sql);
    }
}
