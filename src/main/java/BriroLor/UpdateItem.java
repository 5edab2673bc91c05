/*
 * Exposes an update statement's assignments as a read-only item named _update. setAttr never
 * changes anything and always returns null.
 */
package BriroLor;

import java.util.ArrayList;
import java.util.List;

import belvomex.RSBBasicItem;

class UpdateItem implements RSBBasicItem
{
  private Statement2 entry = null;
  private List<ParamSpec> attributes = null;

  public UpdateItem(Statement2 entry, List<ParamSpec> attributes) {
    this.entry = entry;
    this.attributes = attributes;
  }

  public String getName()
  {
    return "_update";
  }

  public String[] listAttrs()
  {
    // A statement that is not an update lists no attributes.
    if (this.entry.asUpdate() == null) return new String[0];
    List list = new ArrayList();
    for (AttributeRef ref : this.entry.asUpdate().columns) {
      list.add(ref.name);
      // A column assigned NULL is listed twice: columns a = NULL and b give a, null:a, b.
      if (ref.value == Assignment.NULL_VALUE) list.add("null:" + ref.name);
    }
    return (String[])list.toArray(new String[0]);
  }

  public String setAttr(String attribute, String newValue)
  {
    return null;
  }

  public String getAttr(String attribute) {
    if ((this.entry.asUpdate() == null) || (attribute == null) || (attribute.length() <= 0)) return null;
    for (AttributeRef ref : this.entry.asUpdate().columns) {
      // Names match ignoring case. A parameter value comes from the ParamSpec list; if it cannot
      // be found or is null, the search goes on to later columns.
      if (ref.name.toLowerCase().equals(attribute.toLowerCase())) {
        if (ref.value.isParameter()) {
          ParamSpec attrib = ParamSpec.find(this.attributes, ref.value.text);
          if ((attrib != null) && (attrib.value != null)) return attrib.value.toString();
        } else {
          return ref.value.text;
        }
      }
    }
    return null;
  }
}
