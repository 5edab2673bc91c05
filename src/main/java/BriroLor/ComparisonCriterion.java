package BriroLor;

/**
 * column operator value, as in Id = 5, Name LIKE 'A%' or Note IS NULL. A call on the left, as in
 * UPPER(Name) = 'BOB', is an Operator token holding its SQL text, which is written as it is.
 */
class ComparisonCriterion extends SqlFragment {
	public Assignment left;
	public String operator;
	public Assignment right;

	public ComparisonCriterion(Assignment left, String operator, Assignment right) {
		this.left = left;
		this.operator = operator;
		this.right = right;
	}

	public boolean isEmpty() {
		// A criterion with no left token, or whose left token is the end token, counts as empty.
		return left == null || left.isEnd();
	}

	public SqlFragment simplify() {
		// Returns a new criterion that shares the same tokens.
		return new ComparisonCriterion(left, operator, right);
	}

	public void appendTo(StringBuilder builder) {
		// Operator tokens are written raw and other left tokens are quoted as identifiers. The
		// operator is upper-cased, so "like" is written "LIKE".
		builder.append(left.type == TokenType2.Operator ? left.text : SqlParser.quoteIdentifier(left.text)).append(" ").append(operator.toUpperCase())
				.append(" ").append(SqlParser.formatToken(right));
	}

	// A comparison of two literals, such as 1 = 0, folds to Boolean.TRUE or FALSE; any other
	// comparison is returned as it is.
	public Object getValue() {
		// Only two non-null literals fold; any comparison with NULL stays as it is.
		if (left == null || right == null || !left.isLiteral() || !right.isLiteral()
				|| left.type == TokenType2.Null || right.type == TokenType2.Null)
			return this;
		int order;
		try {
			// Numbers compare by value, so "10" > "9". If either side does not parse, the texts
			// compare case-sensitively, and "10" < "9".
			order = Double.compare(Double.parseDouble(left.text), Double.parseDouble(right.text));
		} catch (NumberFormatException e) {
			order = left.text.compareTo(right.text);
		}
		if (operator.equals("="))
			return Boolean.valueOf(order == 0);
		if (operator.equals("!="))
			return Boolean.valueOf(order != 0);
		if (operator.equals("<"))
			return Boolean.valueOf(order < 0);
		if (operator.equals(">"))
			return Boolean.valueOf(order > 0);
		if (operator.equals("<="))
			return Boolean.valueOf(order <= 0);
		if (operator.equals(">="))
			return Boolean.valueOf(order >= 0);
		// Other operators, such as LIKE, are returned unfolded.
		return this;
	}
}
