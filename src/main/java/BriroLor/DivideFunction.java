/*
 * Division operator for formulas: both operands are converted to doubles, giving ErrorValue.VALUE
 * if either fails to convert and ErrorValue.DIV_ZERO when the divisor is zero.
 */
package BriroLor;

class DivideFunction extends FormulaFunction {	

	@Override
	public Object evaluate(Object[] args, EvalContext2 flags) {
		double[] d1 = new double[1],
			d2 = new double[1];

		if (!ValueConverter.toDouble(args[0], d1, flags.isRecalcOnOpen())) {
			return ErrorValue.VALUE;
		}
		if (!ValueConverter.toDouble(args[1], d2, flags.isRecalcOnOpen())) {
			return ErrorValue.VALUE;
		}
		if (d2[0] == 0.0) {
			return ErrorValue.DIV_ZERO;
		}			
		return ValueConverter.fromDouble(d1[0] / d2[0]);
	}
	
	@Override
	public String getName() {
		return "/";
	}
	
	@Override
	public int getPrecedence() {
		return 3;
	}

}
