/*
 * Implements a one-argument CODE function that returns the UTF-16 code of the first character of
 * its argument's text, so "A" gives 65; error arguments pass through unchanged, and empty text
 * yields the VALUE error.
 */
package BriroLor;

class CharCodeFunction extends ScalarFunction {
	@Override
	public Object evaluate(Object[] args, EvalContext2 context) {
		if(args[0] instanceof ErrorValue) {
			return args[0];
		}
		
		String s = ValueConverter.toText(args[0]);
		
		if(ValueConverter.isNullOrEmpty(s)) {
			return ErrorValue.VALUE;
		}
		
		char c = s.charAt(0);
		
		return new Integer((int)c);
	}

	@Override
	public int getMinArgs() {
		return 1;
	}

	@Override
	public int getMaxArgs() {
		return 1;
	}

	@Override
	public String getName() {
		return "CODE";
	}
}
