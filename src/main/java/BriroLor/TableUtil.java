package BriroLor;

import java.util.Hashtable;

/**
 * Hashtable helpers where putting null removes the entry.
 */
class TableUtil {
  public static Object get(Hashtable table, Object key) {
    // Unlike SyncUtil.get, a null key reaches the Hashtable, which throws.
    return table.get(key);
  }

  public static void put(Hashtable table, Object key, Object value) {
    // Hashtable cannot hold null values, so null removes the entry.
    if (value == null) table.remove(key);
    else table.put(key, value);
  }

  public static int size(Hashtable table) {
    return table.size();
  }

  /** Walks a snapshot of the keys, so entries may be put while walking. */
  public static KeyIterator keys(Hashtable table) {
    return new KeyIterator(new java.util.Vector(table.keySet()).elements());
  }
}
