/*
 * Creates items as NamespaceAttributes. It also copies a Vector of rows, in order, into a new
 * ArrayList, casting each element to RSBItem; an element of another type throws
 * ClassCastException.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import belvomex.RSBItem;

/**
 * Items for the driver's rows and results.
 */
public class ItemFactory {
  public static RSBItem createItem() {
    return new NamespaceAttributes();
  }

  public static List<RSBItem> toItems(Vector rows) {
    List<RSBItem> items = new ArrayList<RSBItem>();
    for (int i = 0; i < rows.size(); i++)
      items.add((RSBItem) rows.elementAt(i));
    return items;
  }
}
