package belvomex.rsbops;

import java.io.File;
import java.util.Hashtable;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * Collects the scripts that fileListDir fires as tables: entries maps a table name (the file name
 * without its extension) to the script's file name. The model script at path is left out.
 */
class DirectoryListing implements RSBCallback {
    public String path;
    public Hashtable entries = new Hashtable();

    public void fireItem(RSBItem item) throws RSBException {
        String fileName = item.getAttr("file:name");
        if (fileName == null || "true".equals(item.getAttr("file:isdir"))) return;
        String lower = fileName.toLowerCase();
        if (!lower.endsWith(".rsd") && !lower.endsWith(".rsb")) return;
        if (path != null && new File(path).getName().equalsIgnoreCase(fileName)) return;
        entries.put(fileName.substring(0, fileName.length() - 4), fileName);
    }
}
