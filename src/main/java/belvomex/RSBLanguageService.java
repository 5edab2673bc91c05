/*
 * Declares script-level services. It writes text to output and imports a path under a prefix and
 * namespace. It formats values, an item or a single value with a named formatter. It also gets and
 * sets named items.
 */
package belvomex;

import java.io.IOException;

public interface RSBLanguageService {
    void write(String text) throws IOException;

    void rsbImport(String path, String prefix, String namespace) throws RSBException;

    String format(String formatter, String[] values, String[] params) throws RSBException;

    String format(String formatter, RSBItem item, String[] params) throws RSBException;

    String format(String formatter, String value, String[] params) throws RSBException;

    RSBItem getItem(String name) throws RSBException;

    void setItem(String name, RSBItem item) throws RSBException;
}
