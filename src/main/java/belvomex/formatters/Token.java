package belvomex.formatters;

/**
 * A leaf of an expression: a number, or "@n" for the n-th variable (from 1) given to evaluate.
 * Anything that does not read as a number evaluates to the error text.
 */
class Token extends Expression {
	private int position;
	private String text;

	public Token(int position, String text) {
		this.position = position;
		this.text = text;
	}

	@Override
	protected Object computeValue(String[] vars) throws CodedException {
		String value = text;
		if (text.startsWith("@")) {
			int index;
			try {
				index = Integer.parseInt(text.substring(1)) - 1;
			} catch (NumberFormatException e) {
				return ERROR_TEXT;
			}
			if (vars == null || index < 0 || index >= vars.length || vars[index] == null)
				return ERROR_TEXT;
			value = vars[index].trim();
		}
		try {
			return Double.valueOf(value);
		} catch (NumberFormatException e) {
			return ERROR_TEXT;
		}
	}

	// The position lets an evaluation error point at the operand that failed.
	@Override
	public int getOperatorCode() {
		return position;
	}
}
