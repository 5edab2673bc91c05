/*
 * Declares formatting of a whole item, with parameters, into one string, plus a description.
 */
package belvomex;

public interface RSBItemFormatter {
    String formatItem(RSBItem item, String[] params) throws RSBException;

    String info();
}
