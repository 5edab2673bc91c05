/*
 * Declares an item of named string attributes that may hold several values each. Values are read,
 * counted and written by index, listed overall or by namespace prefix, cleared per name, and
 * copied in from another item.
 */
package belvomex;

public interface RSBItem {
    String getNamespace(String prefix);

    void setNamespace(String prefix, String uri) throws RSBException;

    String getAttr(String name) throws RSBException;

    String getAttr(String name, int index) throws RSBException;

    int getAttrCount(String name) throws RSBException;

    String[] listAttrs();

    String[] listAttrs(String prefix);

    void setAttr(String name, String value) throws RSBException;

    void setAttr(String name, String value, int index) throws RSBException;

    void clearAttrs(String name) throws RSBException;

    void copyFrom(RSBItem source) throws RSBException;
}
