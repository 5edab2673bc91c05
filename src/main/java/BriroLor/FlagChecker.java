package BriroLor;

/**
 * Default flag check that reports no flag as set.
 */

public class FlagChecker {
    /**
     * Always returns false.
     */
    public boolean isFlagSet(int flag) {
        // Every flag is reported as not set.
        return false;
    }
}
