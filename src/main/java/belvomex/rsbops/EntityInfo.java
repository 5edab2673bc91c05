package belvomex.rsbops;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Collects what rsbGetInfo fires: the entity's name, then one item per column.
 */
class EntityInfo implements RSBCallback {
    public String name;
    public Vector columns = new Vector();

    public void fireItem(RSBItem item) throws RSBException {
        if (item.getAttr("info:cname") == null) {
            name = item.getAttr("info:name");
            return;
        }
        ColumnInfo column = new ColumnInfo();
        column.name = item.getAttr("info:cname");
        if (item.getAttr("info:cdescription") != null) column.description = item.getAttr("info:cdescription");
        if (item.getAttr("info:cdatatype") != null) column.dataType = item.getAttr("info:cdatatype");
        if (item.getAttr("info:iskey") != null) column.isKey = item.getAttr("info:iskey");
        columns.addElement(column);
    }
}
