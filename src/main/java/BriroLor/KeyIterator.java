package BriroLor;

import java.util.Enumeration;

/**
 * Walks the keys of a table.
 */
class KeyIterator {
  /**
   * An Enumeration runs once, so a second walk needs a new KeyIterator.
   */
  private final Enumeration keys;

  KeyIterator(Enumeration keys) {
    this.keys = keys;
  }

  public boolean hasMore() { return keys.hasMoreElements(); }
  public Object next() { return keys.nextElement(); }
}
