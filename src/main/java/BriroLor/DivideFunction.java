package BriroLor;

class DivideFunction extends FormulaFunction {	

	@Override
	public Object evaluate(Object[] args, EvaluationFlags flags) {
		double[] d1 = new double[1],
			d2 = new double[1];

		if (!ValueConverter.toNumber(args[0], d1, flags.isRecalcOnOpen())) {
			return ErrorValue.VALUE;
		}
		if (!ValueConverter.toNumber(args[1], d2, flags.isRecalcOnOpen())) {
			return ErrorValue.VALUE;
		}
		// A zero divisor yields a division-by-zero error value instead of an infinity or NaN.
		if (d2[0] == 0.0) {
			return ErrorValue.DIV_ZERO;
		}			
		return ValueConverter.fromNumber(d1[0] / d2[0]);
	}
	
	@Override
	public String getSymbol() {
		return "/";
	}
	
	@Override
	public int getPrecedence() {
		// Precedence level used when parsing formula operators.
		return 3;
	}

}
