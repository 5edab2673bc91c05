/*
 * Describes a table reference with a schema, alias, name and derived flag, plus a list of columns
 * stored as XmlNamespace objects that findColumn matches by prefix.
 */
package BriroLor;

import java.util.Vector;

public class TableRef {
    public String name;
    public String schema;
    public boolean isDerived;
    public String alias;
    public Vector columns;

    public TableRef() {
        // The defaults are empty strings, so qualifiedName never sees null parts from this
        // constructor.
        this("", "", "");
    }

    public TableRef(String prefix, String alias, String name) {
        this.columns = new Vector();
        this.alias = alias;
        this.name = name;
        this.schema = prefix;
    }

    /**
     * Uses the alias, not the name; for example, schema s and alias t give s:t, and an empty
     * schema gives just t.
     */
    public String qualifiedName() {
        if (this.schema.length() > 0) {
            return this.schema + ":" + this.alias;
        }
        return this.alias;
    }

    public XmlNamespace addColumn(String name, String expr) {
        XmlNamespace col = new XmlNamespace(expr, name);
        this.columns.add(col);
        return col;
    }

    public XmlNamespace findColumn(String name) {
        // Searches from the end, so the most recently added column with a matching prefix is
        // returned.
        for (int i = this.columns.size() - 1; i >= 0; i--) {
            XmlNamespace col = (XmlNamespace) this.columns.get(i);
            if (col.getPrefix().equals(name)) {
                return col;
            }
        }
        return null;
    }
}
