package BriroLor;

/**
 * Implements the ^ operator; the precedence of 4 is the value the parser uses to order it against
 * other operators.
 */
class PowerOperator extends FormulaFunction {
    @Override
    public Object evaluate(Object[] args, EvaluationFlags flags) {
        double[] left = new double[1];
        double[] right = new double[1];
        if (ValueConverter.toNumber(args[0], left, flags.isRecalcOnOpen()) && ValueConverter.toNumber(args[1], right, flags.isRecalcOnOpen())) {
            // 0^0 yields a #NUM! error
            return left[0] == 0.0 && right[0] == 0.0 ? ErrorValue.NUM_ERROR : ValueConverter.numberValue(Math.pow(left[0], right[0]));
        } else {
            return ErrorValue.VALUE_ERROR;
        }
    }

    @Override
    public String getSymbol() {
        return "^";
    }

    @Override
    public int getPrecedence() {
        return 4;
    }
}
