/*
 * Builds a COUNTIF or SUMIF matcher. Errors, booleans, numbers and operator-prefixed text each get
 * their own criterion, and a comparator receives the operator at the end.
 */
package BriroLor;

/**
 * Turns the criterion of COUNTIF or SUMIF (5, ">=10", "<>apple", "a*", TRUE, "#N/A"...) into the
 * matcher of its kind.
 */
class CriteriaParser {
    private CriteriaParser() {
    }

    public static MatchCriterion parse(Object criterion, EvalContext2 flags) {
        // A one-cell area stands for the value in that cell.
        if (criterion instanceof AreaResult && ((AreaResult) criterion).size() == 1) {
            criterion = ((AreaResult) criterion).getValue(0, 0);
        }
        ComparisonOperator op = ComparisonOperator.EMPTY;
        if (criterion instanceof ErrorValue) {
            return new OffsetCriterion(op, (ErrorValue) criterion);
        }
        BaseComparator comparator;
        double[] number = new double[1];
        if (criterion instanceof Boolean) {
            comparator = new BooleanComparator((Boolean) criterion, flags);
        } else if (!(criterion instanceof String)) {
            // A value that is not text is taken as a number and compared as one, with the empty
            // operator.
            ValueConverter.toDouble(criterion, number, flags.isRecalcOnOpen());
            comparator = new DateComparer(number[0], flags);
        } else {
            String text = (String) criterion;
            // The operator prefix is cut off first: ">=10" leaves "10", matched as a number with
            // >=, while "<>apple" leaves "apple", matched as a pattern.
            op = ComparisonOperator.prefixOf(text);
            text = text.substring(op.getSymbol().length());
            ErrorValue error = ErrorValue.fromText(text);
            if (error != null) {
                return new OffsetCriterion(op, error);
            }
            if (text.equalsIgnoreCase("TRUE") || text.equalsIgnoreCase("FALSE")) {
                comparator = new BooleanComparator(text.equalsIgnoreCase("TRUE"), flags);
            } else if (text.length() > 0 && ValueConverter.toDouble(text, number, flags.isRecalcOnOpen())) {
                comparator = new DateComparer(number[0], flags);
            } else {
                return new WildcardCriterion(op, text, true, true);
            }
        }
        comparator.setOperator(op);
        return comparator;
    }
}
