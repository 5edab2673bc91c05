package BriroLor;

/**
 * Two conditions joined by AND or OR.
 */
class LogicalCondition extends SqlFragment {
	public TokenType operator;
	public SqlFragment left;
	public SqlFragment right;

	public LogicalCondition(TokenType operator, SqlFragment left, SqlFragment right) {
		this.operator = operator;
		this.left = left;
		this.right = right;
	}

	public boolean isEmpty() {
		// The pair is empty only when both sides are missing or empty.
		return (left == null || left.isEmpty()) && (right == null || right.isEmpty());
	}

	// A side that is missing or empty drops out, leaving the other side in place of the pair.
	public SqlFragment simplify() {
		SqlFragment l = (left == null || left.isEmpty()) ? null : left.simplify();
		SqlFragment r = (right == null || right.isEmpty()) ? null : right.simplify();
		if (l == null)
			return r;
		if (r == null)
			return l;
		return new LogicalCondition(operator, l, r);
	}

	public void appendTo(StringBuilder builder) {
		builder.append("(");
		// Both sides must be set here; simplify yields pairs with both sides present.
		left.appendTo(builder);
		// Any operator other than Or is written as AND.
		builder.append(operator == TokenType.Or ? " OR " : " AND ");
		right.appendTo(builder);
		builder.append(")");
	}

	// Folds constant sides: FALSE AND x is FALSE, TRUE AND x is x, TRUE OR x is TRUE, FALSE OR x
	// is x. What cannot be folded is returned as a fragment.
	public Object getValue() {
		Object l = left.getValue();
		Object r = right.getValue();
		// TRUE for OR and FALSE for AND: either side equal to it decides the whole condition.
		Boolean absorbing = Boolean.valueOf(operator == TokenType.Or);
		if (absorbing.equals(l) || absorbing.equals(r))
			return absorbing;
		// A Boolean left here is the neutral value, so the other side stands alone.
		if (l instanceof Boolean)
			return r;
		if (r instanceof Boolean)
			return l;
		// Each side's getValue must give a Boolean or a SqlFragment, or this cast fails.
		return new LogicalCondition(operator, (SqlFragment) l, (SqlFragment) r);
	}
}
