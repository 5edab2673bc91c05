package BriroLor;

/**
 * An item found by its name.
 */
public abstract class NamedItem {
    /**
     * True when this item answers to the name; the subclass decides how.
     */
    public abstract boolean matchesName(String name);
}
