/*
 * Declares a minimal named item whose string attributes can be read, written and listed.
 */
package belvomex;

public interface RSBBasicItem {
    String getAttr(String name) throws RSBException;

    String setAttr(String name, String value) throws RSBException;

    String[] listAttrs();

    String getName();
}
