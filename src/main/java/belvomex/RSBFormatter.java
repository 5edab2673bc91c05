/*
 * Declares formatting of several values, with parameters, into one string, plus a description.
 */
package belvomex;

public interface RSBFormatter {
    String format(String[] values, String[] params) throws RSBException;

    String info();
}
