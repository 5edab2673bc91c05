/*
 * Parses and prints a CACHE statement that names one table, with an optional WITH TRUNCATE and an
 * optional WHERE clause. The parsing constructor reads these parts in that fixed order and then
 * requires the end of the statement.
 */
package BriroLor;

class CacheStatement extends Criteria {

    public boolean truncate = false;

    public CacheStatement(boolean truncate) {
        this.truncate = truncate;
    }

    public CacheStatement(SqlParser p) throws Exception {
        parseTableName(p);

        parseTruncate(p);

        parseWhere(p, true);

        parseEnd(p);
    }

    @Override
    public Criteria copy() {
        CacheStatement c = new CacheStatement(truncate);
        c.tableName = tableName;
        c.where = where;
        return c;
    }

    /**
     * With table t, truncate set and a where clause, the output is CACHE, the quoted name of t,
     * WITH TRUNCATE, then WHERE and the clause.
     */
    @Override
    public String toSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CACHE ").append(quoteName(tableName));
        if (truncate) {
            sb.append(" WITH TRUNCATE");
        }
        if (where != null) {
            sb.append(" WHERE ");
            where.appendTo(sb);
        }
        return sb.toString();
    }

    /**
     * Any word other than WITH is left unread for the WHERE parser that runs next.
     */
    public void parseTruncate(SqlParser p) throws Exception {

        Assignment w = p.peek();

        if (w.isEnd()) {
            return;
        }

        if (w.equals("WITH")) {
            p.next();
            p.expect("TRUNCATE");
            truncate = true;
        }
    }

    public void parseTableName(SqlParser p) throws Exception {

        Assignment w = p.next();

        if (w.isEnd()) {
            throw p.error("Expected table name but"
                    + " statement ended prematurely.");
        }

        tableName = w.text;
    }
}
