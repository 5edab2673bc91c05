/*
 * Evaluates one binary operator node: computeValue evaluates both child expressions with the same
 * variable array. When both results pass isNumeric, it applies the operator chosen by opCode.
 * Logical and comparison codes give 1 or 0, and the others give the computed number.
 */
package belvomex.formatters;

class BinaryExpression extends Expression {
	private int opCode;
	private Expression left;
	private Expression right;

	public BinaryExpression(int opCode, Expression left, Expression right) {
		this.left = left;
		this.right = right;
		this.opCode = opCode;
	}

	@Override
	protected Object computeValue(String[] vars) throws CodedException {
		Object l = left.computeValue(vars);
		Object r = right.computeValue(vars);

		if (isNumeric(l) && isNumeric(r)) {
			// Note that computation is right to left:
			double lv = toDouble(l);
			double rv = toDouble(r);

			switch (opCode) {
			case 111: // ||
				// Only values greater than zero count as true, so -1 || 0 gives 0.
				return (lv > 0 || rv > 0) ? 1 : 0;
			case 101: // &&
				return (lv > 0 && rv > 0) ? 1 : 0;
			case 91: // |
				// Bitwise codes truncate both operands to int first, so 2.9 | 1 becomes 2 | 1 = 3.
				return (int) rv | (int) lv;
			case 81: // ^
				return (int) rv ^ (int) lv;
			case 71: // &
				return (int) rv & (int) lv;
			case 61: // ==
				return (rv == lv) ? 1 : 0;
			case 62: // !=
				return (rv != lv) ? 1 : 0;
			case 51: // <
				return (rv < lv) ? 1 : 0;
			case 54: // >
				return (rv > lv) ? 1 : 0;
			case 52: // <=
				return (rv <= lv) ? 1 : 0;
			case 53: // >=
				return (rv >= lv) ? 1 : 0;
			case 41: // +
				return rv + lv;
			case 42: // -
				return rv - lv;
			case 31: // *
				return rv * lv;
			case 32: // /
				return rv / lv;
			case 33: // %
				return rv % lv;
			case 21: // **
				return Math.pow(rv, lv);
			}

		}
		// Reached when either operand is non-numeric or the code matches no case above.
		return "#Error!";
	}

	@Override
	public int getOperatorCode() {
		return this.right.getOperatorCode();
	}
}
