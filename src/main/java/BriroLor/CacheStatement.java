package BriroLor;

class CacheStatement extends Criteria {

    public boolean truncate = false;

    public CacheStatement(boolean truncate) {
        this.truncate = truncate;
    }

    /**
     * Parses table name, an optional WITH TRUNCATE, options and end, in that order; each step
     * consumes tokens the next one expects.
     */
    public CacheStatement(SqlParser p) throws Exception {
        parseTableName(p);

        parseTruncate(p);

        parseOptions(p, true);

        parseEnd(p);
    }

    @Override
    protected Criteria copy() {
        return new CacheStatement(truncate);
    }

    @Override
    public String toSql() {

        StringBuilder sb = new StringBuilder();
        sb.append("CACHE ").append(quote(tableName));
        if (truncate) {
            sb.append(" WITH TRUNCATE");
        }
        if (condition != null) {
            sb.append(" ");
            condition.appendTo(sb);
        }
        return sb.toString();
    }

    public void parseTruncate(SqlParser p) throws Exception {

        // Peeks rather than consumes, so a token other than WITH is left for parseOptions.
        Assignment w = p.peekToken();

        if (w.isEnd()) {
            return;
        }

        if (w.equals("WITH")) {
            p.nextToken();
            p.expect("TRUNCATE");
            truncate = true;
        }
    }

    /**
     * The first token is always taken as the table name, whatever it is.
     */
    public void parseTableName(SqlParser p) throws Exception {

        Assignment w = p.nextToken();

        if (w.isEnd()) {
            throw p.error("Expected table name but"
                    + " statement ended prematurely.");
        }

        tableName = w.value;
    }
}
