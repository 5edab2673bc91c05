package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

/**
 * One element of a parsed script: its tag, attributes, children and the handler that runs it.
 * Text between elements is an element of its own, named "#text", printed by a PrintNode.
 */
public class ContextInfo {
  public static final String TEXT = "#text";

  private String name;
  private ContextInfo parent;
  private Vector children = new Vector();
  public Vector attributes = new Vector();
  public Object handler;
  public String text = "";
  public int position;
  public ScriptFile file;
  public Object source;
  public Hashtable variables = new Hashtable();
  /** The namespaces this element declares, by prefix ("" for the default one). */
  public Hashtable namespaces = new Hashtable();

  public ContextInfo(String name, ContextInfo parent, ScriptFile file, int position) {
    this.name = name;
    this.parent = parent;
    this.file = file;
    // source starts as the file.
    this.source = file;
    this.position = position;
  }

  /** The qualified name, e.g. "rsb:set". */
  public String getName() {
    return name;
  }

  public String getLocalName() {
    // Split at the first colon. Example: "a:b:c" gives local name "b:c" and prefix "a".
    int colon = name.indexOf(':');
    return colon == -1 ? name : name.substring(colon + 1);
  }

  public String getPrefix() {
    int colon = name.indexOf(':');
    return colon == -1 ? "" : name.substring(0, colon);
  }

  public ContextInfo getParent() {
    return parent;
  }

  public Vector getChildren() {
    return children;
  }

  void addChild(ContextInfo child) {
    children.addElement(child);
  }

  public void removeChild(ContextInfo child) {
    children.removeElement(child);
  }

  /** The value of the named attribute, or null. */
  public String getAttribute(String attributeName) {
    // The first attribute with exactly that name, case counted, wins.
    for (Enumeration e = attributes.elements(); e.hasMoreElements(); ) {
      TagAttribute a = (TagAttribute) e.nextElement();
      if (a.getName().equals(attributeName))
        return a.getValue();
    }
    return null;
  }

  /** Runs the handlers of the children in order. */
  public void writeChildren(RequestContext context) throws RSBException {
    // A copy is walked, so a handler that adds or removes children does not upset the loop.
    Vector list = (Vector) children.clone();
    for (int i = 0; i < list.size(); i++) {
      // A child without a handler is skipped; a handler must be a ValueWriter.
      ValueWriter writer = (ValueWriter) ((ContextInfo) list.elementAt(i)).handler;
      if (writer != null)
        writer.write2(context);
    }
  }
}
