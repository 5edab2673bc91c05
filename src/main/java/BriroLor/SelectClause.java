package BriroLor;

import java.util.Vector;

/**
 * A Criteria implementation that parses a SELECT statement and renders it back to SQL.
 *
 */
class SelectClause extends Criteria
{
    /**
     * Set by a leading _LAST_ modifier.
     */
    public boolean last = false;

    /**
     * Reads the rows the last change left in the connection's scope instead of running the table's
     * script.
     */
    public boolean directRead = false;

    /**
     * Creates a new, empty SelectClause.
     */
    public SelectClause()
    {
        distinct = false;
    }

    /**
     * Creates a new SelectClause from an SqlParser.
     *
     * @param src The SqlParser containing the SELECT statement from which to create a new SelectClause.
     * @throws Exception Thrown if a syntax error was found.
     */
    public SelectClause(SqlParser src)
            throws Exception
    {
        distinct = false;

        // Parse SELECT modifiers (such as TOP, _last_, etc.)
        parseModifiers(src);

        // Include a FROM clause.
        parseColumns(src, "FROM");

        // If the SELECT is empty, allow for this.
        if (src.current().isEnd())
            return;

        // Parse the table name.
        parseFrom(src);

        // Parse any listed joins.
        parseJoins(src);

        // Parse WHERE.
        parseWhere(src, false);

        // Parse ORDER BY.
        if (src.current().equals("ORDER"))
            parseOrderBy(src);

        // Parse GROUP BY.
        if (src.current().equals("GROUP"))
            parseGroupBy(src);

        // Parse LIMIT.
        if (src.current().equals("LIMIT"))
            parseLimit(src);

        parseEnd(src);
    }

    /**
     * Returns a new instance of the Criteria subclass.
     *
     * @return A new instance of the Criteria subclass (for cloning purposes).
     */
    @Override
    protected Criteria newInstance()
    {
        return new SelectClause();
    }

    /**
     * Generates SQL code to represent the Criteria.
     *
     * @return SQL code to represent the Criteria object.
     */
    @Override
    public String toSql()
    {
        return buildSql(true);
    }

    /**
     * Generates SQL code to represent the Criteria.
     *
     * @param usePaging true to render the row limit as a LIMIT clause,
     *                  false to render it as TOP (e.g., "LIMIT 30" vs "TOP 30").
     *
     * @return SQL code to represent the Criteria object.
     */
    public String buildSql(boolean usePaging)
    {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");

        // The _LAST_ modifier is written back before TOP, the order in which parseModifiers
        // accepts them.
        if (last)
            sql.append("_LAST_ ");

        if (distinct)
            sql.append("DISTINCT ");

        // A negative limit means none was parsed. With paging off the limit is written as TOP and
        // the offset is dropped.
        if (!usePaging && limit >= 0)
            sql.append("TOP ").append(limit);

        appendColumns(sql);

        // With no table, the FROM, WHERE, ORDER BY, GROUP BY and LIMIT parts are all skipped.
        if (this.tableName == null || this.tableName.length() == 0)
            return sql.toString();

        sql.append(" FROM ").append(quoteName(tableName));

        if (where != null)
        {
            sql.append(" WHERE ");
            appendWhere(sql);
        }

        if (orderBy.size() > 0)
        {
            sql.append(" ORDER BY ");
            for (int i = 0; i < orderBy.size(); i++)
            {
                if (i > 0)
                    sql.append(", ");

                    sql.append(quoteName(orderBy.get(i).name)).append(" ").append(this.sortDirection(orderBy.get(i).type));
            }
        }

        if (groupBy.size() > 0)
        {
            sql.append(" GROUP BY ");
            for (int i = 0; i < groupBy.size(); i++)
            {
                if (i > 0)
                    sql.append(", ");

                sql.append(quoteName(groupBy.get(i).text));
            }
        }

        // With offset 10 and limit 30 this writes " LIMIT 10,30", the same offset-first order
        // parseLimitClause reads.
        if (usePaging && limit >= 0)
        {
            sql.append(" LIMIT ");
            if (offset != -1)
                sql.append(offset + ",");
            sql.append(limit);
        }

        return sql.toString();
    }

    private String sortDirection(SortOrder type)
    {
        if (type.equals(SortOrder.Desc))
            return "DESC";
        else
            return "ASC";
    }

    /**
     * Consumes at most one of _LAST_, TOP or DISTINCT; any other token is left in place for the
     * FROM check.
     */
    public void parseModifiers(SqlParser src)
            throws Exception
    {
        Assignment token = src.peek();
        if (token.isKeyword("_LAST_"))
        {
            src.next();
            last = true;
        }
        else if (token.isKeyword("TOP"))
        {
            src.next();
            this.parseTop(src);
        }
        else if (token.isKeyword("DISTINCT"))
        {
            src.next();
            distinct = true;
        }
    }

    /**
     * Loops until the next token starts no join. FULL, LEFT or RIGHT may be followed by INNER or
     * OUTER, and either one requires JOIN after it; a bare JOIN gives an empty join type.
     */
    public void parseJoins(SqlParser src) throws Exception
    {
        Assignment token;

        while (true)
        {
            String joinType = "";
            token = src.peek();
            boolean joined;

            // Look for FULL/LEFT/RIGHT connector.
            if (token.equals("FULL") || token.equals("LEFT") || token.equals("RIGHT"))
            {
                joinType += token.text.toUpperCase();
                src.next();
                token = src.peek();
                joined = true;
            }
            else
            {
                joined = false;
            }

            // Look for INNER/OUTER connector.
            if (token.equals("INNER") || token.equals("OUTER"))
            {
                if (joined)
                    joinType += " ";

                    joinType += token.text.toUpperCase();
                src.next();
                token = src.peek();
                joined = true;
            }

            // If we had one of the two connectors, expect a JOIN keyword.
            if (joined)
                src.expect("JOIN");
            else if (token.equals("JOIN"))
                src.next();
            else
                return;

            // Read the joined table name.
            token = src.next();
            NamedValue3 join = new NamedValue3();
            join.name = joinType;
            join.value = token.text;
            NamedValue4 column = null;

            // Look for a table alias.
            token = src.peek();
            String alias;

            // Any token other than ON is taken as the alias, so a missing ON is only reported by
            // the expect that follows.
            if (!token.equals("ON"))
            {
                alias = token.text;
                aliases.put(join.value, alias);
                src.next();
            }

            // Expect ON clause.
            src.expect("ON");
            join.handler = parseCriteria(src);

            joins.add(join);
        }
    }

    /**
     * Accepts "t", "t a", "t AS a" and comma-separated lists of these. tableName keeps only the
     * first table; every table with its alias goes into aliases.
     */
    public void parseFrom(SqlParser src)
            throws Exception
    {
        // Check for the FROM keyword and advance.
        if (!src.current().equals("FROM"))
            throw src.error("Expected FROM but found: " + src.current());
        Assignment token = src.next();

        // No table specified.
        if (token.isEnd())
            throw src.error("Expected table name but statement ended prematurely.");

        // Bad table name.
        if (!isTableToken(token) || isClauseStart(token))
            throw src.error("Expected table name but found: " + token.text);

        // Valid table token; continue storing names/aliases until clause separator.
        Vector<String> names = new Vector<String>();
        names.add(token.text);
        tableName = token.text;

        // Read aliases until clause separator.
        boolean expectTable = false;
        while (true)
        {
            // Peek next token, skip AS clause.
            token = src.peek();

            // If we encounter a clause separator clause, fill in alias and return.
            if (isClauseStart(token))
            {
                // The token before the clause start must itself be a name, so a trailing comma or
                // a dangling AS is rejected.
                if (expectTable || !isTableToken(src.current()))
                    throw src.error("Expected table name but found: " + token.text);
                addAlias(names);
                return;
            }
            else if (token.isKeyword("AS"))
            {
                if (expectTable || names.size() == 0)
                    throw src.error("Expected table name but found: " + token.text);
                src.next();
                expectTable = true;
            }
            else if (token.equals(","))
            {
                if (expectTable || names.size() == 0)
                    throw src.error("Expected table name but found: " + token.text);
                src.next();
                addAlias(names);
            }
            else if (isTableToken(token))
            {
                // names holds at most a table and its alias, so a third bare name in a row
                // requires a comma first.
                if (names.size() > 1)
                    throw src.error("Expected ',' but found: " + token.text);
                src.next();
                names.add(token.text);
                expectTable = false;
            }
            else
            {
                throw src.error("Expected table name but found: " + token.text);
            }

            // Exit the loop at the end of the input.
            if (src.isAtEnd())
                return;
        }
    }

    private boolean isTableToken(Assignment token)
    {
        return token.type == TokenType2.Identifier || token.type == TokenType2.Str;
    }

    /**
     * Tokens that end a FROM list. Join keywords are included so that parseJoins can take over.
     */
    private boolean isClauseStart(Assignment token)
    {
        return
                token.isEnd()
                || token.isKeyword("WHERE")
                        || token.isKeyword("LIMIT")
                        || token.type == TokenType2.Comment
                        || token.isKeyword("GROUP")
                        || token.isKeyword("ORDER")
                        || token.isKeyword("HAVING")
                        || token.isKeyword("JOIN")
                        || token.isKeyword("INNER")
                        || token.isKeyword("OUTER")
                        || token.isKeyword("LEFT")
                        || token.isKeyword("RIGHT")
                        || token.isKeyword("FULL");
    }

    /**
     * Records the first name as a table with the second as its alias, or an empty alias if there
     * is none, then clears the list for the next table.
     */
    private void addAlias(Vector<String> names)
    {
        if (names.size() > 0)
        {
            String alias = "";
            if (names.size() > 1)
                alias = names.get(1);

            aliases.put(names.get(0), alias);
            names.clear();
        }
    }

    private void parseOrderBy(SqlParser src)
            throws Exception
    {
        // Check start of stream.
        Assignment token = src.current();
        if (token.isEnd())
            return;
        if (!token.equals("ORDER"))
            throw src.error("Expected ORDER but found: " + token);
        src.expect("BY");

        // Read ORDER BY expressions in a loop.
        src.next();
        while (true)
        {
            // Parse next expression.
            NamedValue4 item = parseOrderItem(src);
            orderBy.add(item);

            // End or comma?
            token = src.current();
            if (token.isEnd())
                return;
            else if (token.text.equalsIgnoreCase(","))
                src.next();
            else if ((token.text.equalsIgnoreCase("GROUP") && !token.quoted)
                    || (token.text.equalsIgnoreCase("LIMIT") && !token.quoted)
                    || token.type == TokenType2.Comment)
                return;
            else
                throw src.error("Expected column name or ',', found '" + token + "' instead.");
        }
    }

    private NamedValue4 parseOrderItem(SqlParser src)
            throws Exception
    {
        SortOrder direction;

        // Read the column name.
        Assignment name = src.current();
        direction = SortOrder.Asc;

        // Check next token for an ASC/DESC.
        Assignment token = src.next();
        // The direction is optional and defaults to ascending; when the next token is neither ASC
        // nor DESC it is left in place.
        if (token.equals("ASC"))
        {
            direction = SortOrder.Asc;
            src.next();
        }
        else if (token.equals("DESC"))
        {
            direction = SortOrder.Desc;
            src.next();
        }

        // Return the newly created sort item, with the parsed data.
        return new NamedValue4(name.text, direction);
    }

    private void parseTop(SqlParser src)
            throws Exception
    {
        parseLimitClause(src, "TOP");
    }

    private void parseLimit(SqlParser src)
            throws Exception
    {
        parseLimitClause(src, "LIMIT");
    }

    /**
     * Reads "N" as a limit or "N, M" as offset N with limit M, for both TOP and LIMIT.
     */
    private void parseLimitClause(SqlParser src, String keyword)
            throws Exception
    {
        Assignment token = src.current();

        // If the SqlParser is empty, return.
        if (token.isEnd())
            return;

        // Otherwise, ensure the SqlParser has a keyword token.
        if (!token.equals(keyword))
            throw src.error("Expected " + keyword + " but found: " + token.text);

        // Advance and read LIMIT offset.
        token = src.next();
        boolean parsed[] = new boolean[1];
        int offset_or_limit = parseNumber(token, parsed);
        int limit_value = offset_or_limit;

        if (!parsed[0])
            throw src.error("Expecting number ',', found '" + token.text + "' instead.");

        // See if we have a limit/offset pair.
        if (src.peek().equals(","))
        {
            src.next();
            token = src.next();
            limit_value = parseNumber(token, parsed);
            if (!parsed[0])
                throw src.error("Expecting number ',', found '" + token.text + "' instead.");

            offset = offset_or_limit;
        }

        // LIMIT clause fully parsed, return.
        limit = limit_value;
    }

    /**
     * Returns -1 and clears parsed[0] for a non-number token, or for a number that does not fit in
     * an int.
     */
    private int parseNumber(Assignment token, boolean[] parsed)
    {
        int value = -1;
        parsed[0] = false;
        try
        {
            if (token.type == TokenType2.Number)
            {
                value = Integer.parseInt(token.text);
                parsed[0] = true;
            }
        }
        catch (NumberFormatException ex1) {}

        return value;
    }

    private void parseGroupBy(SqlParser src)
            throws Exception
    {
        // Check start of stream.
        Assignment token = src.current();
        if (token.isEnd())
            return;
        if (!token.equals("GROUP"))
            throw src.error("Expected GROUP but found: " + token);
        src.expect("BY");

        // Read GROUP BY expressions in a loop.
        while (true)
        {
            // Add next column to GROUP BY column list.
            token = src.next();
            // A group item is a single token, so expressions such as a function call or a
            // qualified name are not supported.
            groupBy.add(token);

            // End or comma?
            token = src.next();
            if (token.isEnd())
                return;
            if (token.text.equals(","))
                continue;
            else if ((token.text.equalsIgnoreCase("LIMIT") && !token.quoted)
                    || token.type == TokenType2.Comment)
                return;
            else
                throw src.error("Expected column name or ',', found '" + token + "' instead.");
        }
    }
}
