/*
 * Shows a table of connection settings to scripts as the item _connection. Reads match names
 * without case; writes keep the name as given.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;

import belvomex.RSBBasicItem;

/**
 * The connection settings as the item _connection of a script; names match without case.
 */
public class ConnectionItem implements RSBBasicItem {
  private Hashtable properties;
  private String instanceKey;

  public ConnectionItem(Hashtable properties, String instanceKey) {
    this.properties = properties;
    this.instanceKey = instanceKey;
  }

  public String getName() {
    return "_connection";
  }

  public String getInstanceKey() {
    return instanceKey;
  }

  public String getAttr(String name) {
    Object value = properties.get(name);
    // The exact key is tried first. Only on a miss are the keys scanned ignoring case, and among
    // several case variants the first one the enumeration yields wins.
    for (Enumeration e = properties.keys(); value == null && e.hasMoreElements(); ) {
      String key = (String) e.nextElement();
      if (key.equalsIgnoreCase(name))
        value = properties.get(key);
    }
    return value == null ? null : value.toString();
  }

  public String setAttr(String name, String value) {
    // A name differing only in case adds a second key beside the old one.
    Object previous = properties.put(name, value);
    return previous == null ? null : previous.toString();
  }

  public String[] listAttrs() {
    return (String[]) properties.keySet().toArray(new String[0]);
  }
}
