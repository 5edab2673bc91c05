package BriroLor;

/**
 * Shared singleton instances of the built-in formula operators.
 */
abstract class FormulaFunction extends Operator {
	public static final FormulaFunction EVAL_COLON = new EvalColonOperator(),
		UNION = new UnionOperator(),
		INTERSECTION = new IntersectionOperator(),
		SUBTRACT = new SubtractFunction(),
		POWER = new PowerOperator(),
		MULTIPLY = new MultiplyFunction(),
		DIVIDE = new DivideFunction(),
		ADD = new AddFunction(),
		CONCAT = new ConcatFunction(),
		EQUALS = new EqualsFunction(),
		NOT_EQUALS = new NotEqualsFunction(),
		LESS_THAN = new LessThanFunction(),
		GREATER_THAN = new GreaterThanFunction(),
		LESS_OR_EQUAL = new LessOrEqualFunction(),
		GREATER_OR_EQUAL = new GreaterOrEqualFunction();


	public abstract Object evaluate(Object[] args, EvalContext2 flags);

	/** Kind of value the operator gives: StateFlags.VALUE, or StateFlags.REFERENCE for a range. */
	public int getReturnType() {
		return this == EVAL_COLON || this == UNION || this == INTERSECTION ? StateFlags.REFERENCE : StateFlags.VALUE;
	}

	/** Kind of operands the operator takes; references are read as values unless REFERENCE. */
	public int getArgumentType() {
		return getReturnType();
	}
	
}
