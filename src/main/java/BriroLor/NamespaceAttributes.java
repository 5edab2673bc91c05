package BriroLor;

import java.util.Enumeration;
import java.util.Vector;

import belvomex.RSBException;
import belvomex.RSBItem;

/**
 * A named item of a running script: the feed node that holds its attributes, seen by operations
 * as an RSBItem. Value indexes of RSBItem start at 0, those written in attribute names ("a#1") at 1.
 */
public class NamespaceAttributes extends FeedInfo implements RSBItem {

  public NamespaceAttributes() {
    super();
  }

  public NamespaceAttributes(String name) {
    super(name);
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Vector getValues(String attributeName, boolean searchInHierarchy) {
    return findValues(attributeName, searchInHierarchy);
  }

  public void addValue(String attributeName, String value) throws RSBException {
    setValue(attributeName, value);
  }

  public Vector matchNames(String pattern) {
    return findValuesMatching(pattern, false);
  }

  public String getNamespace(String prefix) {
    return getNamespaceUri(prefix);
  }

  public void setNamespace(String prefix, String uri) throws RSBException {
    addNamespace(prefix, uri);
  }

  public String getAttr(String attributeName) throws RSBException {
    return getValue(attributeName, false);
  }

  public String getAttr(String attributeName, int index) throws RSBException {
    // RSBItem counts from 0 and attribute names from 1, so index 0 reads the value numbered 1.
    return getValueAt(attributeName, false, index + 1);
  }

  public int getAttrCount(String attributeName) throws RSBException {
    return countValues(attributeName, false);
  }

  public String[] listAttrs() {
    // A null prefix lists every attribute.
    return listAttrs(null);
  }

  public String[] listAttrs(String prefix) {
    Vector names = new Vector();
    for (Enumeration e = getAttributes().keys(); e.hasMoreElements(); ) {
      // A bare prefix "p" keeps the same names as "p:*": those starting "p:".
      String attributeName = (String) e.nextElement();
      // "*" lists every attribute and "p:*" those of prefix p, as the operations pass them
      if (prefix == null || prefix.equals("*") || attributeName.startsWith(prefix.endsWith(":*") ? prefix.substring(0, prefix.length() - 1) : prefix + ":"))
        names.addElement(attributeName);
    }
    String[] list = new String[names.size()];
    names.copyInto(list);
    return list;
  }

  public void setAttr(String attributeName, String value) throws RSBException {
    setValue(attributeName, value);
  }

  public void setAttr(String attributeName, String value, int index) throws RSBException {
    // Index 0 writes "name#1", matching getAttr's shift by one.
    setValue(attributeName + "#" + (index + 1), value);
  }

  public void clearAttrs(String attributeName) throws RSBException {
    removeAttribute(attributeName);
  }

  public void copyFrom(RSBItem source) throws RSBException {
    // Values are read one by one through RSBItem, so any RSBItem can be the source.
    String[] names = source.listAttrs();
    for (int i = 0; i < names.length; i++) {
      Vector values = new Vector();
      int count = source.getAttrCount(names[i]);
      for (int j = 0; j < count; j++)
        values.addElement(source.getAttr(names[i], j));
      setValues(names[i], values);
    }
    // A copy of an operation's output still reads its names unprefixed.
    Vector prefixes = source instanceof FeedInfo ? ((FeedInfo) source).getDefaultPrefixes() : new Vector();
    // Only prefixes not yet held are added, so copying twice adds none twice.
    for (int i = 0; i < prefixes.size(); i++)
      if (!getDefaultPrefixes().contains(prefixes.elementAt(i)))
        getDefaultPrefixes().addElement(prefixes.elementAt(i));
  }

  /** A copy of the attributes and namespaces, without the children. */
  public NamespaceAttributes copy() throws RSBException {
    NamespaceAttributes copy = new NamespaceAttributes(name);
    copy.merge(this, false);
    return copy;
  }

  /** A copy of the item's attributes, or an empty item for null. */
  public static NamespaceAttributes copyOf(FeedInfo item) throws RSBException {
    // A null item gives an empty item named "anonymous".
    NamespaceAttributes copy = new NamespaceAttributes(item == null ? "anonymous" : item.name);
    copy.merge(item, false);
    return copy;
  }
}
