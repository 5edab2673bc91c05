/*
 * Implements a one-argument factorial: input that cannot be converted to an integer gives a value
 * error, and input outside 0 to 170 gives a number error.
 */
package BriroLor;

class FactorialFunction extends ScalarFunction {
	@Override
	public Object evaluate(Object[] args, EvalContext2 flags) {
		int[] val = new int[1];
		double fact = 1.0;
		if (!ValueConverter.toInt(args[0], val, flags.isRecalcOnOpen()))
			return ErrorValue.VALUE;
		// 170! is the largest factorial a double can hold; 171! overflows.
		if (val[0] < 0 || val[0] > 170)
			return ErrorValue.NUM;
		for (int i=1; i<=val[0]; i++)
			fact *= i;
		return ValueConverter.fromDouble(fact);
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
		return "FACT";
	}
}
