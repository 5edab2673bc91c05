/*
 * Defines a function named ':' with flags 9 whose evaluate always throws FormulaException.
 */
package BriroLor;

class EvalColonOperator extends FormulaFunction {
	@Override
	public Object evaluate(Object[] args, EvalContext2 context) {
		throw new FormulaException();
	}

	@Override
	public String getName() {
		return ":";
	}

	@Override
	public int getFlags() {
		return 9;
	}
}
