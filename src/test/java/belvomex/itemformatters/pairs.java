/*
 * Writes each attribute as name=value in name order, separated by params[0]; for example,
 * attributes b=2 and a=1 with separator "," give a=1,b=2.
 */
package belvomex.itemformatters;

import java.util.Arrays;

import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBItemFormatter;

/** Test item formatter "pairs": the item's attributes as name=value, sorted, joined by params[0]. */
public class pairs implements RSBItemFormatter {
  public String formatItem(RSBItem item, String[] params) throws RSBException {
    String[] names = item.listAttrs();
    Arrays.sort(names);
    StringBuilder out = new StringBuilder();
    for (String name : names)
      out.append(out.length() == 0 ? "" : params[0]).append(name).append('=').append(item.getAttr(name));
    return out.toString();
  }

  public String info() {
    return "<rsb:info title='pairs'/>";
  }
}
