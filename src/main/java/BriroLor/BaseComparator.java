package BriroLor;

/**
 * A criterion that compares a value with its own (a number, a date, a boolean). compare gives
 * the sign of (criterion - value), or -2 when the value is of another kind, which only "<>"
 * matches.
 */
abstract class BaseComparator implements MatchCriterion {
    protected EvalContext2 flags;
    private ComparisonOperator operator = ComparisonOperator.EQUALS;

    protected BaseComparator(EvalContext2 flags) {
        this.flags = flags;
    }

    public void setOperator(ComparisonOperator operator) {
        this.operator = operator;
    }

    public abstract int compare(Object value);

    public boolean matches(Object value) {
        int c = compare(value);
        // Negating c gives the sign of (value - criterion), which is the order the operator tests.
        // A value of another kind (-2) matches only the operator with code 1 ("<>").
        return c == -2 ? operator.getCode() == 1 : operator.test(-c);
    }
}
