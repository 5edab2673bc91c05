package BriroLor;

import java.util.Enumeration;

/**
 * Walks a table's keys as they stood when it was made.
 */
public class HashtableEnumerator {
    private final Enumeration keys;

    public HashtableEnumerator(Enumeration keys) {
        this.keys = keys;
    }

    public boolean hasMore() {
        return keys.hasMoreElements();
    }

    /**
     * Throws NoSuchElementException once hasMore is false, as Enumeration does.
     */
    public Object next() {
        return keys.nextElement();
    }
}
