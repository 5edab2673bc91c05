/*
 * Base for SQL pieces that can simplify themselves, append their text to a builder and yield a
 * value.
 */
package BriroLor;

abstract class SqlFragment {
    public abstract boolean isEmpty();

    public abstract SqlFragment simplify();

    public abstract void appendTo(StringBuilder builder);

    public abstract Object getValue();
}
