package BriroLor;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An element of the tree XmlParser builds when BuildDOM is on. Positions are offsets into the
 * parser's cached text: startPosition at the element's '<', tagStart just after its start tag,
 * closeTagStart at its end tag and endPosition just after the element.
 */
public class XmlNode implements Cloneable {
   public Vector attributes;
   public Vector namespaces;
   public StringBuffer content = new StringBuffer();
   public int startPosition;
   public int tagStart;
   public int closeTagStart;
   public int endPosition;
   private XmlNode parent;
   private NamespacedPath name;
   private Vector children = new Vector();

   public XmlNode() {
      this(null, new NamespacedPath(), new Vector(), new Vector(), 0, 0);
   }

   public XmlNode(XmlNode parent, NamespacedPath name, Vector attributes, Vector namespaces, int startPosition, int tagStart) {
      this.parent = parent;
      this.name = name;
      this.attributes = attributes;
      this.namespaces = namespaces;
      this.startPosition = startPosition;
      this.tagStart = tagStart;
   }

   public String getName() {
      return this.name.name;
   }

   public String getPrefix() {
      return this.name.prefix;
   }

   public String getNamespaceUri() {
      return this.name.path;
   }

   /**
    * The element's own text, without that of its children.
    */
   public String getText() {
      return this.content.toString();
   }

   /**
    * The text of the element and of all its descendants.
    */
   public String getValue() {
      // All of the element's own text comes first, then each child's text in child order.
      StringBuffer text = new StringBuffer(this.content.toString());
      for (int i = 0; i < this.children.size(); i++) {
         text.append(((XmlNode)this.children.get(i)).getValue());
      }
      return text.toString();
   }

   public XmlNode getParent() {
      return this.parent;
   }

   public Vector getChildren() {
      return this.children;
   }

   public XmlNode getFirstChild() {
      return this.children.isEmpty() ? null : (XmlNode)this.children.get(0);
   }

   public XmlNode getNextSibling() {
      if (this.parent == null) {
         return null;
      }
      // A removed node keeps its parent but is no longer among its children, so indexOf gives -1
      // and pos 0, and the pos > 0 test returns null.
      int pos = this.parent.children.indexOf(this) + 1;
      return pos > 0 && pos < this.parent.children.size() ? (XmlNode)this.parent.children.get(pos) : null;
   }

   public int childCount() {
      return this.children.size();
   }

   public XmlNode childAt(int index) {
      return (XmlNode)this.children.get(index);
   }

   public void addChild(XmlNode child) {
      // The parent link is set here because getNextSibling, getXPath and ".." steps go through it.
      child.parent = this;
      this.children.add(child);
   }

   public void insertChild(XmlNode child, int index) {
      child.parent = this;
      this.children.add(index, child);
   }

   public void removeChild(XmlNode child) {
      this.children.remove(child);
   }

   public void removeChildAt(int index) {
      this.children.remove(index);
   }

   public XmlNode findChild(String childName) {
      for (int i = 0; i < this.children.size(); i++) {
         XmlNode child = (XmlNode)this.children.get(i);
         if (child.isNamed(childName)) {
            return child;
         }
      }
      return null;
   }

   public void deleteChild(String childName) {
      XmlNode child = this.findChild(childName);
      if (child != null) {
         // Only the first child with that name is removed.
         this.children.remove(child);
      }
   }

   /**
    * Walks the remaining steps of an XPath: "name", "prefix:name", "name[n]", "[n]" (n counts from
    * 1), "*", "." and "..". For an absolute path the first step names this node itself.
    */
   public XmlNode findChild(StringTokenizer steps, boolean firstStepIsSelf) {
      XmlNode node = this;
      boolean self = firstStepIsSelf;
      while (node != null && steps.hasMoreTokens()) {
         String step = steps.nextToken();
         if (self) {
            self = false;
            // The node itself is tested at position 1, so "name" or "name[1]" matches and
            // "name[2]" ends the walk with null.
            node = node.matches(step, 1) ? node : null;
         } else if (step.equals(".")) {
            continue;
         } else if (step.equals("..")) {
            // ".." from the root gives null, which ends the loop.
            node = node.parent;
         } else {
            node = node.childAt(step);
         }
      }
      return node;
   }

   private XmlNode childAt(String step) {
      int count = 0;
      for (int i = 0; i < this.children.size(); i++) {
         XmlNode child = (XmlNode)this.children.get(i);
         // Only children whose names match are counted, so for "item[2]" the second item child is
         // returned and children with other names are skipped.
         if (child.matches(step, 0)) {
            count++;
            if (child.matches(step, count)) {
               return child;
            }
         }
      }
      return null;
   }

   /**
    * With position 0 only the name part of the step is tested.
    */
   private boolean matches(String step, int position) {
      String stepName = step;
      int wanted = 1;
      int open = step.indexOf('[');
      if (open >= 0 && step.endsWith("]")) {
         stepName = step.substring(0, open);
         try {
            // A position that is not a number, as in "a[x]", matches no node.
            wanted = Integer.parseInt(step.substring(open + 1, step.length() - 1).trim());
         } catch (NumberFormatException e) {
            return false;
         }
      }
      // "[n]" leaves an empty name, which matches any child, so "[2]" is the second child whatever
      // its name.
      boolean nameMatches = stepName.length() == 0 || stepName.equals("*") || this.isNamed(stepName);
      return nameMatches && (position == 0 || position == wanted);
   }

   private boolean isNamed(String childName) {
      return childName.equals(this.name.name) || childName.equals(this.name.qualifiedName);
   }

   /**
    * The absolute path of this node, each step with its position among same-named siblings.
    */
   public String getXPath() {
      if (this.parent == null) {
         return "/" + this.name.qualifiedName;
      }
      int position = 1;
      Vector siblings = this.parent.children;
      // Earlier siblings with the same qualified name are counted, so the third "b" child gets
      // "b[3]".
      for (int i = 0; i < siblings.size() && siblings.get(i) != this; i++) {
         if (((XmlNode)siblings.get(i)).isNamed(this.name.qualifiedName)) {
            position++;
         }
      }
      return this.parent.getXPath() + "/" + this.name.qualifiedName + "[" + position + "]";
   }
}
