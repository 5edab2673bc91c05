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


	public abstract Object evaluate(Object[] args, EvaluationFlags flags);
	
}
