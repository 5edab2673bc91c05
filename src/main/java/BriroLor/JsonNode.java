package BriroLor;

import java.util.Vector;

/**
 * An element of a JSON document read by JsonReader: a member of an object (named by its key),
 * an element of an array (named as the array) or the root "json". A leaf keeps its value as
 * written, strings with their quotes.
 */
class JsonNode {
  private String name;
  /**
   * Set only on leaves; an object or array node, even an empty one, keeps null.
   */
  private String value;
  /**
   * Children keep document order. getChild returns the first of a name, so only the first of an
   * array's same-named elements.
   */
  private Vector children = new Vector();

  JsonNode(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  public String getValue() {
    return value;
  }

  void setValue(String value) {
    this.value = value;
  }

  public Vector getChildren() {
    return children;
  }

  public int getChildCount() {
    return children.size();
  }

  void addChild(JsonNode child) {
    children.addElement(child);
  }

  JsonNode getChild(String childName) {
    for (int i = 0; i < children.size(); i++) {
      JsonNode child = (JsonNode) children.elementAt(i);
      if (child.name.equals(childName))
        return child;
    }
    return null;
  }
}
