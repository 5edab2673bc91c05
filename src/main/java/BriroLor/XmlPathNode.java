package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * An element built by XmlPathBuilder: name, text, attributes in the order set, children.
 */
class XmlPathNode {
  private String name;
  private String value;
  private Vector attributeNames = new Vector();
  private Hashtable attributes = new Hashtable();
  private Vector children = new Vector();

  /** With an attribute name, the value goes to that attribute and the element has no text. */
  XmlPathNode(String name, String value, String attributeName, Hashtable initialAttributes) {
    this.name = name;
    // Hashtable keys come in no fixed order, so the initial attributes are written in no fixed
    // order, ahead of attributeName.
    if (initialAttributes != null)
      for (Enumeration e = initialAttributes.keys(); e.hasMoreElements(); ) {
        String key = (String) e.nextElement();
        setAttribute(key, (String) initialAttributes.get(key));
      }
    if (attributeName != null && attributeName.length() > 0) {
      setAttribute(attributeName, value);
      // With no text, an element without children is written as "<name/>".
      this.value = "";
    } else {
      this.value = value;
    }
  }

  String getName() {
    return name;
  }

  Vector getChildren() {
    return children;
  }

  XmlPathNode getChild(int index) {
    return (XmlPathNode) children.elementAt(index);
  }

  void addChild(XmlPathNode child) {
    children.addElement(child);
  }

  void setValue(String value) {
    this.value = value;
  }

  /** An empty attribute name sets nothing. */
  void setAttribute(String attributeName, String attributeValue) {
    if (attributeName == null || attributeName.length() == 0)
      return;
    // Setting an attribute again replaces its value but keeps its first place in the output.
    if (!attributes.containsKey(attributeName))
      attributeNames.addElement(attributeName);
    // A null value is written as an empty attribute.
    attributes.put(attributeName, attributeValue == null ? "" : attributeValue);
  }

  void write(String indent, StringBuilder out) {
    out.append(indent).append('<').append(name);
    for (int i = 0; i < attributeNames.size(); i++) {
      String key = (String) attributeNames.elementAt(i);
      out.append(' ').append(key).append("=\"").append(RssCacheStore.escape((String) attributes.get(key))).append('"');
    }
    if (children.size() == 0 && (value == null || value.length() == 0)) {
      out.append("/>");
      return;
    }
    out.append('>');
    if (value != null)
      out.append(RssCacheStore.escape(value));
    for (int i = 0; i < children.size(); i++)
      getChild(i).write(indent, out);
    out.append("</").append(name).append('>');
  }
}
