/*
 * Holds the parsed parts of a SQL query (column list, WHERE tree, joins, grouping, ordering,
 * limits) and parses them from an SqlParser token stream. parseColumns and parseComparison both go
 * through parseColumnName, which reads plain names, table-qualified names, constants and function
 * calls; parseWhere hands the WHERE text to parseCriteria, which builds a tree of LogicalCondition
 * and ComparisonCriterion nodes with two stacks. Each parse method expects the stream's current or
 * next token to be a given one and leaves the stream at or just past what it read. The column list
 * and WHERE tree are later read back by appendColumns, getConstants and copy.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

@SuppressWarnings({"rawtypes", "unchecked"})
class Criteria extends Statement2 {
	public Hashtable<String, String> aliases = new Hashtable<String, String>();
	public ArrayList<AttributeRef> columns = new ArrayList<AttributeRef>();
	public String tableAlias = "";
	// The schema the table is named in, carried along where one statement is built from another.
	public String schema = null;
	public SqlFragment where = null;
	public ArrayList<NamedValue3> joins = new ArrayList<NamedValue3>();
	public ArrayList<Assignment> parameters = new ArrayList<Assignment>();
	public ArrayList<Assignment> groupBy = new ArrayList<Assignment>();
	public ArrayList<NamedValue4> orderBy = new ArrayList<NamedValue4>();
	public boolean distinct = false;
	public boolean sorted = false;
	public boolean hasFormulas = false;
	public int limit = -1;
	public int offset = -1;
	// Numbers placeholder values in WHERE comparisons; it starts at 1 and goes up once per
	// placeholder, so the first becomes @1.
	protected int parameterCounter = 1;
	public List<String> comments = new ArrayList<String>();
	private String defaultTable;

	protected Criteria() {
	}

	public ArrayList<String> getColumnNames() {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			AttributeRef col = columns.get(i);
			names.add(col.name);
		}
		return names;
	}

	// Scans in order and stops at the first column that matches: a case-insensitive name match
	// overwrites that column's alias with the new one, an alias match drops the new column, and
	// only when neither occurs is it appended.
	public void addColumn(AttributeRef col) {
		for (int i = 0; i < columns.size(); i++) {
			AttributeRef c = columns.get(i);
			String col_name = c.name;
			String col_alias = c.alias;
			if (col_name.equalsIgnoreCase(col.name)) {
				c.alias = col.alias;
				return;
			} else if (col_alias.equalsIgnoreCase(col.alias))
				return;
		}
		columns.add(col);
	}

	// Gathers literal values from constant columns first, then from the right-hand sides of WHERE
	// comparisons in tree order.
	public ArrayList<Assignment> getConstants() {
		ArrayList<Assignment> constants = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			AttributeRef col = columns.get(i);
			if ((col.value != null) && col.value.isLiteral()) {
				constants.add(col.value);
			}
		}
		collectConstants(constants, where);
		return constants;
	}

	// Walks left before right; any fragment that is not a comparison is treated as a
	// LogicalCondition.
	private void collectConstants(ArrayList<Assignment> constants,
			SqlFragment frag) {
		if (frag == null) {
			return;
		}
		if ((frag instanceof ComparisonCriterion)) {
			ComparisonCriterion comp = (ComparisonCriterion) frag;
			if ((comp.right != null) && comp.right.isLiteral()) {
				constants.add(comp.right);
			}
		} else {
			LogicalCondition log = (LogicalCondition) frag;
			collectConstants(constants, log.left);
			collectConstants(constants, log.right);
		}
	}

	// Columns are copied one by one and the WHERE tree is replaced by its simplified form, while
	// the new parameter, grouping and ordering lists hold the same element objects as this one.
	public Criteria copy() {
		Criteria criteria = newInstance();
		criteria.columns = new ArrayList();
		for (int i = 0; i < columns.size(); i++) {
			AttributeRef col = columns.get(i);
			criteria.columns.add(col.copy());
		}
		criteria.tableName = this.tableName;
		criteria.tableAlias = this.tableAlias;
		criteria.schema = this.schema;
		if (this.where != null) {
			criteria.where = this.where.simplify();
		}
		criteria.joins = new ArrayList();
		for (int i = 0; i < joins.size(); i++) {
			NamedValue3 join = joins.get(i);
			criteria.joins.add(new NamedValue3(join.name, join.value, join.handler));
		}
		for (int i = 0; i < parameters.size(); i++) {
			Assignment param = parameters.get(i);
			criteria.parameters.add(param);
		}
		for (int i = 0; i < groupBy.size(); i++) {
			Assignment grouping = groupBy.get(i);
			criteria.groupBy.add(grouping);
		}
		for (int i = 0; i < orderBy.size(); i++) {
			NamedValue4 order = orderBy.get(i);
			criteria.orderBy.add(order);
		}
		criteria.distinct = this.distinct;
		criteria.sorted = this.sorted;
		criteria.limit = this.limit;
		criteria.offset = this.offset;
		return criteria;
	}

	public String getFromClause() {
		return "";
	}

	protected Criteria newInstance() {
		return null;
	}

	// Plain columns are quoted except for *, and get AS alias only when the alias is non-empty and
	// differs from the name; formulas are written as raw expression text with AS only for a
	// non-empty alias, and constants as their formatted token with AS always.
	protected void appendColumns(StringBuilder buffer) {
		boolean first = true;
		for (int i = 0; i < columns.size(); i++) {
			if (!first)
				buffer.append(", ");
			first = false;
			AttributeRef col = columns.get(i);
			if (col.kind == ColumnKind.Column) {
				if (col.name.equals("*")) {
					buffer.append(col.name);
				} else {
					buffer.append(quoteName(col.name));
				}
				if ((col.alias != null) && (!col.alias.equals(""))
						&& (!col.alias.equals(col.name))) {
					buffer.append(" AS ").append(quoteName(col.alias));
				}
			} else if (col.kind == ColumnKind.Formula) {
				ItemTemplate formula = (ItemTemplate) col;
				buffer.append(formula.getExpression());
				if ((col.alias != null) && (!col.alias.equals(""))) {
					buffer.append(" AS ").append(quoteName(col.alias));
				}
			} else if (col.kind == ColumnKind.Constant) {
				buffer.append(SqlParser.formatToken(col.value)).append(" AS ")
				.append(quoteName(col.alias));
			}
		}
	}

	protected void appendWhere(StringBuilder buffer) {
		this.where.appendTo(buffer);
	}

	protected String quoteName(String name) {
		return SqlParser.quoteIdentifier(name);
	}

	// Takes the current token if it is a comment, then consumes every directly following comment
	// token, so the stream ends on the last comment.
	protected void parseComments(SqlParser ts) throws Exception {
		Assignment comment = ts.current();
		if (comment.type == TokenType2.Comment) {
			this.comments.add(comment.text);
		}
		while (ts.peek().type == TokenType2.Comment) {
			Assignment token = ts.next();
			this.comments.add(token.text);
		}
	}

	protected void parseColumns(SqlParser ts, String endToken)
			throws Exception {
		Hashtable aliases = new Hashtable();
		// Moves onto the first column's first token, which parseColumn expects to be current.
		Assignment token = ts.next();

		// After each column, current() must be the end token, the end of input, or a comma; a
		// comma moves on to the next column and anything else is an error.
		while (true) {
			AttributeRef col = parseColumn(ts);
			assignAlias(aliases, col);
			if ((col instanceof ItemTemplate)) {
				this.hasFormulas = true;
			}
			this.columns.add(col);
			token = ts.current();
			if (token.equals(endToken)) {
				break;
			} else {
				if (token.isEnd())
					break;
			}

			if (token.equals(",")) {
				token = ts.next();
			} else {
				throw ts.error("Expected column name, ',', or '"
						+ endToken + "', found '" + token + "' instead.");
			}
		}
	}

	// An explicit alias is the base, otherwise the column name is; either way the result is made
	// unique within this column list.
	private void assignAlias(Hashtable aliases, AttributeRef col) {
		if ((col.alias != null) && (!col.alias.equals(""))) {
			col.alias = uniqueAlias(aliases, col.alias);
		} else {
			col.alias = uniqueAlias(aliases, col.name);
		}
	}

	// Tries the base from toAliasName first, then appends 1, 2 and so on until no key matches
	// ignoring case; e.g. with base x while x and X1 are taken, the result is x2. The chosen name
	// is recorded so later columns avoid it.
	private String uniqueAlias(Hashtable aliases, String alias) {
		String baseAlias = Statement2.toAliasName(alias);
		String name = baseAlias;
		int suffix = 1;
		while (aliasExists(aliases, name)) {
			name = baseAlias + suffix;
			suffix++;
		}
		aliases.put(name, name);
		return name;
	}

	private boolean aliasExists(Hashtable aliases, String alias) {
		boolean ret = false;
		Enumeration keys = aliases.keys();
		while (keys.hasMoreElements()) {
			String compare = (String) keys.nextElement();
			if (ByteUtils.equalsIgnoreCase(compare, alias)) {
				ret = true;
				break;
			}
		}
		return ret;
	}

	// Reads the name starting at the current token, then steps past it; a token equal to as makes
	// the following token the alias and steps once more, so on return current() is the token after
	// the column.
	protected AttributeRef parseColumn(SqlParser ts) throws Exception {
		AttributeRef[] col = new AttributeRef[1];
		Assignment token = parseColumnName(ts, true, this.defaultTable, col);
		AttributeRef rtn = col[0];
		rtn.table = this.defaultTable;
		token = ts.next();
		if (token.equals("as")) {
			token = ts.next();
			rtn.alias = token.text;
			ts.next();
		}
		return rtn;
	}

	// The parsed column comes back through col[0], while the return value is the token last read
	// as its name. With isColumnName true the name starts at the current token, otherwise at the
	// next one.
	protected Assignment parseColumnName(SqlParser ts, boolean isColumnName,
			String defaultTable, AttributeRef[] col) throws Exception {
		col[0] = new AttributeRef("");
		Assignment token = isColumnName ? ts.current() : ts.next();
		if (token.type == TokenType2.Comment) {
			this.comments.add(token.text);
			token = ts.next();
		}
		if (token.isEnd()) {
			throw ts.error("Unexpected end of statement found while parsing column name.");
		}
		Assignment next = ts.peek();
		// For table.column the table token and the dot are skipped and only the column token is
		// kept.
		if (next.equals(".")) {
			token = ts.next();
			token = ts.next();
			if (token.isEnd())
				throw ts.error("Unexpected end of statement found; expected column name after table name.");
		} else if (next.equals("(")) {
			ItemTemplate formula = new ItemTemplate("");
			formula.name = ts.current().text;
			boolean isExpression = ts.expressionMode = formula.name.toLowerCase().equals("expr");
			ts.next();
			Assignment arg = ts.next();
			token = arg;
			boolean expectingDelimiter = false;
			// Identifiers are parsed recursively as columns, commas may neither lead nor repeat,
			// and other tokens are added as they are; after a comma or an operator token an
			// operand is still owed, which changes the error raised if input ends.
			while (!arg.equals(")")) {
				if (arg.isEnd()) {
					if (expectingDelimiter) {
						throw ts.error("Unexpected end of statement found; expected parameter.");
					}
					throw ts.error("Unexpected end of statement found; expected end parenthesis.");
				}
				if (arg.isKeyword("FROM")) {
					throw ts.error("Expected end parenthesis. Found '" + arg.text + "'.");
				}
				if (arg.type == TokenType2.Identifier) {
					token = parseColumnName(ts, true, defaultTable, col);
					formula.arguments.add(col[0]);
					expectingDelimiter = false;
				} else if (arg.isDelimiter(",")) {
					if ((formula.arguments.size() == 0) || (expectingDelimiter)) {
						throw ts.error("Unexpected delimiter '" + arg.text + "' found.");
					}
					expectingDelimiter = true;
				} else {
					if ((!isExpression) && (formula.arguments.size() > 0)
							&& (!expectingDelimiter)) {
						throw ts.error("Expected ',', found '" + arg.text
								+ "'.");
					}
					formula.arguments.add(arg);
					expectingDelimiter = arg.type == TokenType2.Operator;
				}
				// Set again before every read, since a nested function call ends by switching
				// expression mode off.
				ts.expressionMode = isExpression;
				arg = ts.next();
			}
			col[0] = formula;
			ts.expressionMode = false;
		}
		// A function call without an alias gets ItemTemplate's default alias; any other
		// non-identifier token, such as a number, becomes a constant column named after the count
		// of columns so far, e.g. Column1 when one column precedes it.
		AttributeRef rtn = col[0];
		if ((rtn instanceof ItemTemplate)) {
			if ((rtn.alias == null) || (rtn.alias.length() <= 0)) {
				rtn.alias = ItemTemplate.defaultAlias((ItemTemplate) rtn);
			}
		} else if (token.type != TokenType2.Identifier) {
			rtn.name = (rtn.alias = "Column" + this.columns.size());
			rtn.value = token;
			rtn.kind = ColumnKind.Constant;
		} else {
			rtn.name = token.text;
		}
		return token;
	}

	// Reads the next token: end of input clears the WHERE tree, WHERE parses a criteria tree and
	// steps past it, and anything else raises an error only when isRequired is set, leaving where
	// unchanged otherwise.
	public void parseWhere(SqlParser ts, boolean isRequired) throws Exception {
		Assignment token = ts.next();
		if (token.isEnd()) {
			this.where = null;
		} else if (token.equals("WHERE")) {
			this.where = parseCriteria(ts);
			token = ts.next();
		} else if (isRequired) {
			throw ts.error("Expected WHERE but found: " + ts.current());
		}
	}

	// Comparisons are pushed as operands; an incoming AND or OR first applies stacked operators
	// whose enum ordinal is lower than its own, then is pushed itself. A ) applies operators back
	// to its (; once parentheses balance, a pending NOT negates the group, and parsing stops
	// unless AND, OR or an operator token follows. Parsing also stops, leaving the token unread,
	// when a comparison is followed by anything that is not a logical operator.
	protected SqlFragment parseCriteria(SqlParser ts) throws Exception {
		Stack<SqlFragment> operands = new Stack();
		Stack<TokenType> operators = new Stack();
		boolean expectingLogicalCondition = false;
		int depth = 0;

		Assignment token = ts.peek();
		while (!token.isEnd()) {
			TokenType op = toLogicalOperator(token.text);
			if (op != TokenType.Unknown) {
				expectingLogicalCondition = false;
				ts.next();
				if (op == TokenType.OpenParens) {
					depth++;
					operators.push(op);
				} else if (op == TokenType.Not) {
					operators.push(op);
				} else if (op == TokenType.CloseParens) {
					TokenType openParens = TokenType.OpenParens;
					boolean foundOpenParens = false;

					depth--;
					while (operators.size() > 0) {
						openParens = operators.pop();
						if (openParens == TokenType.OpenParens) {
							foundOpenParens = true;
							break;
						}
						applyOperator(operands, openParens);
					}
					if (!foundOpenParens) {
						throw ts.error("Found ')' with no matching '('.");
					}
					if (depth == 0) {
						if ((operators.size() > 0)
								&& (operators.peek() == TokenType.Not)) {
							operators.pop();

							SqlFragment criteria = operands.peek();
							negate(criteria);
						}
						Assignment peek = ts.peek();
						if ((peek.equals("AND")) || (peek.equals("OR"))
								|| (peek.type == TokenType2.Operator)) {
						} else {
							break;
						}
					}
				} else {
					while (operators.size() > 0) {
						TokenType lastOperator = operators.peek();
						if (op.ordinal() <= lastOperator.ordinal()) {
							break;
						}
						operators.pop();
						applyOperator(operands, lastOperator);
					}
					operators.push(op);
				}
			} else {
				if (expectingLogicalCondition)
					break;
				operands.push(parseComparison(ts));
				expectingLogicalCondition = true;
			}

			token = ts.peek();
		}
		// Leftover operators are applied once input ends; a leftover ( means it was never closed.
		while (operators.size() > 0) {
			TokenType t = operators.pop();
			if ((t == TokenType.CloseParens)
					|| (t == TokenType.OpenParens)) {
				throw ts.error("Found '(' with no matching ')'.");
			}
			applyOperator(operands, t);
		}
		return operands.pop();
	}

	// Negates a tree in place: AND and OR swap and both sides are negated, per De Morgan's laws,
	// and each comparison operator is replaced by its opposite, e.g. < becomes >=. Any other
	// comparison operator, such as LIKE, raises an exception.
	protected void negate(SqlFragment criteria) throws Exception {
		if ((criteria instanceof LogicalCondition)) {
			LogicalCondition log = (LogicalCondition) criteria;
			switch (log.operator) {
			case And:
				log.operator = TokenType.Or;
				negate(log.left);
				negate(log.right);
				break;
			case Or:
				log.operator = TokenType.And;
				negate(log.left);
				negate(log.right);
				break;
			}
		} else {
			ComparisonCriterion comp = (ComparisonCriterion) criteria;
			if (comp.operator.equals("=")) {
				comp.operator = "!=";
			} else if (comp.operator.equals("!=")) {
				comp.operator = "=";
			} else if (comp.operator.equals("<")) {
				comp.operator = ">=";
			} else if (comp.operator.equals(">")) {
				comp.operator = "<=";
			} else if (comp.operator.equals(">=")) {
				comp.operator = "<";
			} else if (comp.operator.equals("<=")) {
				comp.operator = ">";
			} else if (comp.operator.equalsIgnoreCase("IS")) {
				comp.operator = "IS NOT";
			} else if (comp.operator.equals("IS NOT")) {
				comp.operator = "IS";
			} else
				throw new Exception("Unable to negate the operator "
						+ comp.operator);
		}
	}

	// NOT negates the top operand where it stands rather than building a node; AND and OR pop two
	// operands, the later one becoming the right side.
	protected void applyOperator(Stack<SqlFragment> operands, TokenType op)
			throws Exception {
		if (op == TokenType.Not) {
			SqlFragment c = operands.peek();
			negate(c);
		} else {
			SqlFragment right = operands.pop();
			SqlFragment left = operands.pop();
			operands.push(new LogicalCondition(op, left, right));
		}
	}

	protected TokenType toLogicalOperator(String token) {
		if (token.equalsIgnoreCase("and")) {
			return TokenType.And;
		}
		if (token.equalsIgnoreCase("not")) {
			return TokenType.Not;
		}
		if (token.equalsIgnoreCase("or")) {
			return TokenType.Or;
		}
		if (token.equals("(")) {
			return TokenType.OpenParens;
		}
		if (token.equals(")")) {
			return TokenType.CloseParens;
		}
		return TokenType.Unknown;
	}

	// Reads column, operator and value in that order; IS NOT and NOT LIKE are merged into single
	// operators, and each placeholder value becomes a numbered parameter name, e.g. the first
	// becomes @1 and the second @2.
	protected SqlFragment parseComparison(SqlParser ts) throws Exception {
		AttributeRef[] col = new AttributeRef[1];
		Assignment column = parseColumnName(ts, false, this.defaultTable, col);
		// A call such as UPPER(Name) is compared as its SQL text, not as its last column.
		if (col[0] instanceof ItemTemplate)
			column = new Assignment(((ItemTemplate) col[0]).getExpression(), TokenType2.Operator);
		Assignment op = ts.next();
		if ((ByteUtils.equalsIgnoreCase("IS", op.text))
				&& (ByteUtils.equalsIgnoreCase("NOT", ts.peek().text))) {
			ts.next();
			op = new Assignment("IS NOT", TokenType2.Operator);
		}
		if ((ByteUtils.equalsIgnoreCase("NOT", op.text))
				&& (ByteUtils.equalsIgnoreCase("LIKE", ts.peek().text))) {
			ts.next();
			op = new Assignment("NOT LIKE", TokenType2.Operator);
		}
		Assignment value = ts.next();
		if ((column.isEnd()) || (op.isEnd()) || (value.isEnd())) {
			throw ts.error("Unexpected end of statement found while parsing criteria.");
		}
		if (value.equals(Assignment.PLACEHOLDER)) {
			value = new Assignment("@" + this.parameterCounter++,
					TokenType2.Identifier);
		}
		return new ComparisonCriterion(column, op.text, value);
	}
}
