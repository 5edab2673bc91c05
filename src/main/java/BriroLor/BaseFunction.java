package BriroLor;

/**
 * Anything a formula can call: a function by name or an operator by its symbol.
 */
abstract class BaseFunction {
    public abstract String getName();

    /**
     * Functions without flags need not override this; 0 is the default.
     */
    public int getFlags() {
        return 0;
    }
}
