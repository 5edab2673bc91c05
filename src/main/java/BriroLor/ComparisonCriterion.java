package BriroLor;

/**
 * column operator value, as in Id = 5, Name LIKE 'A%' or Note IS NULL.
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
		return left == null || left.isEnd();
	}

	public SqlFragment simplify() {
		return new ComparisonCriterion(left, operator, right);
	}

	public void appendTo(StringBuilder builder) {
		builder.append(SqlParser.quoteIdentifier(left.text)).append(" ").append(operator.toUpperCase())
				.append(" ").append(SqlParser.formatToken(right));
	}

	public Object getValue() {
		return right == null ? null : right.text;
	}
}
