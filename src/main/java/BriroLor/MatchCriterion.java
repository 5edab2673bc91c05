package BriroLor;

/**
 * A condition that COUNTIF and SUMIF test each value of a range against.
 */
interface MatchCriterion {
    /**
     * Called once per value of the range; true counts or sums that value.
     */
    boolean matches(Object value);
}
