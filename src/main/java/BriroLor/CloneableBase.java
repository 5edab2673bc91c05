package BriroLor;

/**
 * Base of settings objects that are copied with clone().
 */
public abstract class CloneableBase implements Cloneable {
    /**
     * Made public so copies can be taken outside the package. Object.clone copies fields one by
     * one, so arrays and objects stay shared.
     */
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
