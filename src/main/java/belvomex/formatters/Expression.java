/*
 * Parses an infix expression string into a tree of Expression nodes with a two-stack precedence
 * scheme, then evaluates that tree to a string. parse reads tokens from ExpressionTokenizer,
 * pushes operands onto one stack and integer operator codes onto another, and applyOperator folds
 * the top operands into UnaryExpression or BinaryExpression nodes when precedence allows. The code
 * of the last operator applied while draining the stack at the end is kept in operatorCode.
 * evaluate uses that code to print comparison and logical results as true or false instead of a
 * number. Subclasses supply computeValue and getOperatorCode.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.util.Stack;

/**
 * Expression describe a mathematics function and could be computed on a value
 * or a serial list of data.
 * 
 */
abstract class Expression {

	/**
	 * Returned by computeValue to signal failure; evaluate tests for it with ==, so it matches
	 * only this exact constant instance.
	 */
	public static final String ERROR_TEXT = "#Error!";

	// Parenthesis Tokens
	public static final int OPEN_PAREN = 1;
	public static final int CLOSE_PAREN = 2;

	// Level/Operator Unary
	public static final int LEVEL_UNARY = 10;
	/**
	 * Each operator code is its level plus a small index, so (code / 10) * 10 gives back the
	 * level; parse relies on this to decide which stacked operators to apply first.
	 */
	public static final int UNARY_MINUS = 11;
	public static final int LOGICAL_NOT = 12;
	public static final int BITWISE_NOT = 13;
	
	// Level/Operator Power
	public static final int LEVEL_POWER = 20;
	public static final int POWER = 21;
	
	// Level/Operator Multiplicative
	public static final int LEVEL_MULTIPLICATIVE = 30;
	public static final int MULTIPLY = 31;
	public static final int DIVIDE = 32;
	public static final int MODULO = 33;
	
	// Level/Operator Additive
	public static final int LEVEL_ADDITIVE = 40;
	public static final int ADD = 41;
	public static final int BINARY_SUBTRACT = 42;
	
	// Level/Operator Comparison
	public static final int LEVEL_COMPARISON = 50;
	public static final int LESS_THAN = 51;
	public static final int LESS_OR_EQUAL = 52;
	public static final int GREATER_OR_EQUAL = 53;
	public static final int GREATER_THAN = 54;
	
	// Level/Operator Equality
	public static final int LEVEL_EQUALITY = 60;
	public static final int EQUAL = 61;
	public static final int NOT_EQUAL = 62;
	
	// Level/Operator Bitwise AND
	public static final int LEVEL_BITWISE_AND = 70;
	public static final int BITWISE_AND = 71;
	
	// Level/Operator Bitwise XOR
	public static final int LEVEL_BITWISE_XOR = 80;
	public static final int BITWISE_XOR = 81;
	
	// Level/Operator Bitwise OR
	public static final int LEVEL_BITWISE_OR = 90;
	public static final int BITWISE_OR = 91;
	
	// Level/Operator Logical AND
	public static final int LEVEL_LOGICAL_AND = 100;
	public static final int LOGICAL_AND = 101;
	
	// Level/Operator Logical OR
	public static final int LEVEL_LOGICAL_OR = 110;
	public static final int LOGICAL_OR = 111;
	
	// Level/Operator Function
	public static final int LEVEL_FUNCTION = 120;
	
	/**
	 * Pushed at the bottom of the operator stack; no real code reaches it, so the final drain loop
	 * stops when it is popped.
	 */
	public static final int SENTINEL_PRIORITY = 100000;

	/**
	 * Set by parse on the root it returns; stays -1 on nodes built inside the parse loop.
	 */
	int operatorCode = -1;

	protected Expression() {

	}

	/**
	 * Converts an in-fixed string expression to Expression. Returns null if the
	 * string is empty.
	 * 
	 * @param expression
	 * @return an Expression.
	 */
	public final static Expression parse(String expression)
			throws CodedException {

		if (Formatter.isEmpty(expression))
			return  null;

		// Stays -1 when the final drain applies no operator, for example when every operator was
		// already applied inside the loop.
		int resultCode = -1;
		Stack operands = new Stack();
		Stack operators = new Stack();
		operators.push(SENTINEL_PRIORITY);
		
		final ExpressionTokenizer st = new ExpressionTokenizer(expression);
		// Holds the code of the most recent operator token; starting at the sentinel makes a
		// leading "-" parse as unary minus.
		int operatorType = SENTINEL_PRIORITY;
		int previousTokenType = -1;

		try {
			String token;
			while (!Formatter.isEmpty(token = st.nextToken())) {
				switch(st.getTokenType()) {
					case 1: // operator token
						operatorType = toOperatorCode(token, previousTokenType, operatorType);
						// Codes above LEVEL_UNARY are real operators; only the two parenthesis
						// codes (1 and 2) fall below it.
						if (operatorType > LEVEL_UNARY) {
							// Worked example: MULTIPLY is 31, so the threshold is (3 + 1) * 10 =
							// 40, and every stacked unary, power and multiplicative operator
							// (codes 11 to 33) is applied before the new one is pushed, giving
							// left associativity.
							int requiredOperatorPriority = ((operatorType / 10) + 1) * 10;
	
							// power is right-associative
							if (requiredOperatorPriority == LEVEL_POWER) {
								// With the threshold at 10, the condition "< 10 and > 10" never
								// holds, so no stacked power is applied; in 2 ** 3 ** 2 both
								// powers wait and the right one is applied first.
								requiredOperatorPriority = LEVEL_UNARY;
							}
	
							int underlyingOperatorPriority;
							while ((underlyingOperatorPriority = popOperator(operators)) < requiredOperatorPriority
									&& underlyingOperatorPriority > LEVEL_UNARY) {
								applyOperator(operands, underlyingOperatorPriority);
							}
								
							// The loop always pops one operator too many (the one that failed the
							// test), so it is pushed back before the new operator.
							operators.push(underlyingOperatorPriority);
							operators.push(operatorType);
						}
						else if (operatorType == OPEN_PAREN) {
								operators.push(operatorType);
						}
						else if (operatorType == CLOSE_PAREN) {
								int underlyingOperatorPriority;
								// Applies operators until one with a code of 10 or less is popped;
								// that popped OPEN_PAREN is not pushed back, so the pair is
								// consumed.
								while ((underlyingOperatorPriority = popOperator(operators)) > LEVEL_UNARY) {
									applyOperator(operands, underlyingOperatorPriority);
								}
						}
						break;
					case 2: // operand token
						// Keep the operand's position in the expression.
						operands.push(new Token(st.getPosition(), token));
						break;
					default:
						throw new CodedException(st.getPosition(), "Unknow token: " + token + ".");
				}
				// Recorded after each token so the next "-" can tell whether it follows an
				// operand.
				previousTokenType = st.getTokenType();
			}

			int underlyingOperatorPriority;
			// Applies what is left from the top down; the last operator applied is the root of the
			// tree, and its code is kept in resultCode.
			while ((underlyingOperatorPriority = popOperator(operators)) < SENTINEL_PRIORITY) {
				resultCode = underlyingOperatorPriority;
				applyOperator(operands, underlyingOperatorPriority);
			}
		} catch (CodedException argumentErr) {

			// Errors raised with code -1 inside the helpers get the tokenizer's current position
			// as their code before being rethrown.
			if (argumentErr.getCode() == -1)
				argumentErr.setCode(st.getPosition());
			throw argumentErr;

		} catch (Exception e) {

			// Any other failure, such as a bad cast, is wrapped in a CodedException carrying the
			// current position.
			throw new CodedException(st.getPosition(), Formatter.errorMessage(e));

		}

		// A well-formed expression leaves exactly one node; leftover or missing operands end here
		// with code -1.
		if (operands.size() != 1)
			throw new CodedException(-1, "Invalid expression");

		Expression result = (Expression) operands.pop();
		result.operatorCode = resultCode;

		return result;
	}

	public String evaluate(String[] args) throws CodedException {
		Object result = computeValue(args);
		// Checked before conversion, so a failed computation raises an error whose code is this
		// node's operator code.
		if (result == ERROR_TEXT) {
			throw new CodedException(getOperatorCode(),
					"Unable to evaluate the expr. Index: "
							+ getOperatorCode() + ".");
		}

		double dvalue = toDouble(result);
		// Only a numeric result whose root is a comparison or logical operator becomes "true"
		// (value > 0) or "false"; anything else is printed as a number, and non-numeric results
		// arrive there as NaN.
		if (isNumeric(result) && (operatorCode == LESS_THAN || operatorCode == LESS_OR_EQUAL || operatorCode == GREATER_OR_EQUAL || operatorCode == GREATER_THAN ||
				operatorCode == EQUAL || operatorCode == NOT_EQUAL || operatorCode == LOGICAL_AND || operatorCode == LOGICAL_OR || operatorCode == LOGICAL_NOT)) {
			return dvalue > 0 ? "true" : "false";
		} else {
			return Formatter.formatNumber(dvalue);
		}
	}

	public abstract int getOperatorCode();

	protected abstract Object computeValue(String[] args)
			throws CodedException;

	// PRIORITY
	private static int popOperator(Stack stack) {
		// The stack is raw, so each element is cast back to the Integer that parse pushed.
		return ((Integer) stack.pop()).intValue();
	}

	// TOKEN CONVERSION
	private static int toOperatorCode(String token, int prevTokenType, int operatorType)
			throws CodedException {
		// Tokens are matched in turn and the first match wins; an unknown token throws with code
		// -1, which parse then replaces with the tokenizer position.
		if ((token.equals("("))) return OPEN_PAREN;
		if (token.equals(")")) return CLOSE_PAREN;

		// LEVEL $UNARY
		// binary when the previous token was an operand (type 2) or a closing parenthesis
		if (token.equals("-")) return (prevTokenType == 2 || operatorType == CLOSE_PAREN) ? BINARY_SUBTRACT : UNARY_MINUS;
		if (token.equals("!")) return LOGICAL_NOT;
		if (token.equals("~")) return BITWISE_NOT;
		
		// LEVEL #POWER
		if ((token.equals("**"))) return POWER;
		
		// LEVEL $MULTIPLICATIVE * / %
		if ((token.equals("*"))) return MULTIPLY;
		if ((token.equals("/"))) return DIVIDE;
		if ((token.equals("%"))) return MODULO;
		
		// LEVEL $ADDITIVE + -
		if ((token.equals("+"))) return ADD;
		
		// LEVEL $COMPARISON < <= >= >
		if ((token.equals("<"))) return LESS_THAN;
		if ((token.equals("<="))) return LESS_OR_EQUAL;
		if ((token.equals(">="))) return GREATER_OR_EQUAL;
		if ((token.equals(">"))) return GREATER_THAN;

		// LEVEL $EQUALITY == !=
		if ((token.equals("=="))) return EQUAL;
		if ((token.equals("!="))) return NOT_EQUAL;
		
		// LEVEL $BITWISE_AND &
		if ((token.equals("&"))) return BITWISE_AND;
		
		// LEVEL $BITWISE_XOR ^
		if ((token.equals("^"))) return BITWISE_XOR;
		
		// LEVEL $BITWISE_OR |
		if ((token.equals("|"))) return BITWISE_OR;
		
		// LEVEL $LOGICAL_AND &&
		if ((token.equals("&&"))) return LOGICAL_AND;
		
		// LEVEL $LOGICAL_OR ||
		if ((token.equals("||"))) return LOGICAL_OR;
		
		// Reached for any operator text not listed above.
		throw new CodedException(-1, "Cannot parse operator: " + token + ".");
	}

	/**
	 * Reverse of toOperatorCode, used only for error messages; unary and binary minus both print
	 * as "-".
	 */
	private static String operatorSymbol(int error_token) throws CodedException {
		
		switch(error_token) {
		case OPEN_PAREN: return "(";
		case CLOSE_PAREN: return ")";
		case UNARY_MINUS: return "-";
		case LOGICAL_NOT: return "!";
		case BITWISE_NOT: return "~";
		case POWER: return "**";
		case MULTIPLY: return "*";
		case DIVIDE: return "/";
		case MODULO: return "%";
		case ADD: return "+";
		case BINARY_SUBTRACT: return "-";
		case LESS_THAN: return "<";
		case LESS_OR_EQUAL: return "<=";
		case GREATER_OR_EQUAL: return ">=";
		case GREATER_THAN: return ">";
		case EQUAL: return "==";
		case NOT_EQUAL: return "!=";
		case BITWISE_AND: return "&";
		case BITWISE_XOR: return "^";
		case BITWISE_OR: return "|";
		case LOGICAL_AND: return "&&";
		case LOGICAL_OR: return "||";
		}
		throw new CodedException(-1, "Unknown operator index.");
	}

	private static void applyOperator(Stack operands, int operator)
				throws CodedException {
		Expression operand0, operand1;
		// Unary operators need one operand and binary ones two; each missing case throws with code
		// -1 and the operator's symbol.
		if (operands.size() < 1) {
			throw new CodedException(-1, "Missing operands for " + operatorSymbol(operator) + ".");
		}

		// The top of the stack is the most recently pushed operand, which for a binary operator is
		// the right-hand one.
		operand0 = (Expression) operands.pop();

		switch (operator) {
			case UNARY_MINUS:
			case LOGICAL_NOT:
			case BITWISE_NOT:
						// Unary operators wrap just the single popped operand and push the result
						// back.
						operands.push(new UnaryExpression(operator, operand0));
						return;
		}

		if (operands.size() < 1) {
			throw new CodedException(-1, "Missing operands for " + operatorSymbol(operator) + ".");
		}
		
		operand1 = (Expression) operands.pop();
		// For "5 - 2", operand0 is 2 and operand1 is 5, so the node is built as (42, 2, 5), with
		// the right-hand operand first.
		operands.push(new BinaryExpression(operator, operand0, operand1));
	}

	/**
	 * Only boxed Double and Integer values count as numbers.
	 */
	protected static boolean isNumeric(Object value) {
		return value instanceof Double || value instanceof Integer;
	}

	protected static double toDouble(Object value) {
		if (value instanceof Double) {
			return ((Double) value).doubleValue();
		} else if (value instanceof Integer) {
			return ((Integer) value).doubleValue();
		} else {
			// Any other value, including strings, converts to NaN.
			return Double.NaN;
		}
	}
}
