package BriroLor;

/**
 * The comparison at the start of a criterion. EMPTY is a criterion without one, which tests
 * equality like "=" but does not match empty cells.
 */
class ComparisonOperator {
    public static final ComparisonOperator EQUALS = new ComparisonOperator("=", 0);
    public static final ComparisonOperator NOT_EQUALS = new ComparisonOperator("<>", 1);
    public static final ComparisonOperator EMPTY = new ComparisonOperator("", 2);
    public static final ComparisonOperator LESS = new ComparisonOperator("<", 3);
    public static final ComparisonOperator GREATER = new ComparisonOperator(">", 4);
    public static final ComparisonOperator LESS_OR_EQUAL = new ComparisonOperator("<=", 5);
    public static final ComparisonOperator GREATER_OR_EQUAL = new ComparisonOperator(">=", 6);

    /**
     * Two-character symbols are tried before one-character ones, so "<=5" is not read as "<" and
     * "<>" is not read as "<".
     */
    private static final ComparisonOperator[] PREFIXES = { LESS_OR_EQUAL, GREATER_OR_EQUAL, NOT_EQUALS, LESS, GREATER, EQUALS };

    private final String symbol;
    private final int code;

    private ComparisonOperator(String symbol, int code) {
        this.symbol = symbol;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getSymbol() {
        return symbol;
    }

    /** The operator that a criterion text starts with, or EMPTY. */
    public static ComparisonOperator prefixOf(String criterion) {
        for (ComparisonOperator op : PREFIXES) {
            if (criterion.startsWith(op.symbol)) {
                return op;
            }
        }
        // EMPTY is not in PREFIXES because its "" symbol would match every text.
        return EMPTY;
    }

    /** Tests the sign of (value - criterion). */
    public boolean test(int comparison) {
        switch (code) {
            case 1: return comparison != 0;
            case 3: return comparison < 0;
            case 4: return comparison > 0;
            case 5: return comparison <= 0;
            case 6: return comparison >= 0;
            // EQUALS and EMPTY both land here and test for equality.
            default: return comparison == 0;
        }
    }

    /** Tests whether a value matched a pattern. */
    public boolean test(boolean matched) {
        // Only NOT_EQUALS inverts; every other operator, "<" included, takes a match as true.
        return code == 1 ? !matched : matched;
    }
}
