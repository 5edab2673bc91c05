/*
 * Builds an OperationInfo from an rsb:info element. The constructor passes the parent element to
 * ElementValidator.validate, copies known attributes and each prefixed namespace declaration, and
 * register then takes the child elements one at a time. Child elements can add prefixes or
 * parameters; text is skipped and any other element fails. write2 writes nothing.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;

import belvomex.RSBException;

/**
 * Handler of rsb:info: reads the title, description and the input, attr, output and header
 * elements it holds into an OperationInfo for the enclosing rsb:script.
 */
public class InfoTag implements ValueWriter, Transformable {
  private OperationInfo info;

  public InfoTag(ContextInfo element) throws FormatException {
    ElementValidator.validate(element.getParent());
    info = new OperationInfo(null);
    for (Enumeration e = element.attributes.elements(); e.hasMoreElements(); ) {
      TagAttribute a = (TagAttribute) e.nextElement();
      String key = a.getName().toLowerCase();
      // Attribute names are compared in lowercase, and any name starting with "desc" sets the
      // description. Unknown attributes are ignored, and a repeated key keeps the last value the
      // enumeration gives.
      if (key.equals("title") || key.equals("name"))
        info.name = a.getValue();
      else if (key.startsWith("desc"))
        info.description = a.getValue();
      else if (key.equals("properties") || key.equals("other"))
        info.properties = a.getValue();
      else if (key.equals("database"))
        info.databaseName = a.getValue();
    }
    for (Enumeration e = element.namespaces.keys(); e.hasMoreElements(); ) {
      String prefix = (String) e.nextElement();
      // The default namespace (empty prefix) is left out. prefixes and namespaces are parallel
      // vectors, so every add to one needs a matching add to the other.
      if (prefix.length() > 0) {
        info.prefixes.addElement(prefix);
        info.namespaces.addElement(element.namespaces.get(prefix));
      }
    }
  }

  public void register(ContextInfo child) throws FormatException {
    String type = child.getLocalName().toLowerCase();
    if (type.equals(ContextInfo.TEXT))
      return;
    // Child attribute names keep their case here, so only lowercase "prefix" and "name" are found
    // below.
    Hashtable attributes = new Hashtable();
    for (Enumeration e = child.attributes.elements(); e.hasMoreElements(); ) {
      TagAttribute a = (TagAttribute) e.nextElement();
      attributes.put(a.getName(), a.getValue());
    }
    // the info() of an operation declares its prefixes in ns elements
    if (type.equals("ns") && attributes.get("prefix") != null && attributes.get("name") != null) {
      info.prefixes.addElement(attributes.get("prefix"));
      info.namespaces.addElement(attributes.get("name"));
      return;
    }
    if (!type.equals("input") && !type.equals("attr") && !type.equals("output") && !type.equals("header"))
      throw new FormatException("rsb:info", "rsb:info can not hold " + child.getName() + ".", child);
    if (attributes.get("name") == null)
      throw new FormatException("rsb:info", "The " + type + " element needs a name.", child);
    info.addParameter(type, attributes);
  }

  public OperationInfo getInfo() {
    return info;
  }

  public void write2(RequestContext context) throws RSBException {
  }

  public String getName() {
    return "";
  }
}
