/*
 * Declares text formatting for a feed's start, for each of its items and for its end.
 */
package belvomex;

public interface RSBFeedFormatter {
    String feedStart(RSBItem feed, String[] params) throws RSBException;

    String formatItem(RSBItem item) throws RSBException;

    String feedEnd() throws RSBException;

    String info();
}
