package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import belvomex.RSBException;

/**
 * What rsb:info says of an operation: its title and description, and its inputs, attributes and
 * outputs, each a table of the element's attributes (name, desc, required, default, key, ...).
 */
public class OperationInfo extends Operation {
  public String description = "";
  public String operation;
  public String databaseName;
  public boolean generated = false;
  public Vector prefixes = new Vector();
  public Vector namespaces = new Vector();
  /** Of Hashtable: "type" (input or output) plus the element's attributes. */
  public Vector parameters = new Vector();
  private Hashtable headers = new Hashtable();

  public OperationInfo(String name) {
    super(name);
  }

  public void setMethods(String methods) {
    this.methods = methods;
  }

  /** The rsb:info element this description was read from. */
  public String getInfo() {
    // A null name gives an empty title; every value is escaped so the result stays well-formed.
    StringBuffer text = new StringBuffer("<rsb:info title=\"" + RssCacheStore.escape(name == null ? "" : name)
        + "\" desc=\"" + RssCacheStore.escape(description) + "\">");
    for (Enumeration e = parameters.elements(); e.hasMoreElements(); ) {
      Hashtable parameter = (Hashtable) e.nextElement();
      text.append("<").append(parameter.get("type"));
      // Attributes come out in the Hashtable's order, not the order they were declared in.
      for (Enumeration keys = parameter.keys(); keys.hasMoreElements(); ) {
        String key = (String) keys.nextElement();
        // "type" already names the element, so it is not repeated as an attribute.
        if (!key.equals("type"))
          text.append(" ").append(key).append("=\"").append(RssCacheStore.escape((String) parameter.get(key))).append("\"");
      }
      text.append("/>");
    }
    return text.append("</rsb:info>").toString();
  }

  public String getDefaultPrefix() {
    // Null when no prefix is held; otherwise the first one added.
    return prefixes.size() == 0 ? null : (String) prefixes.elementAt(0);
  }

  public Hashtable getHeaders() {
    return headers;
  }

  /** An attr of a table script is one of its output columns, as an output of a call is. */
  public void addParameter(String type, Hashtable attributes) {
    // A copy, so later changes to the caller's table don't reach this parameter.
    Hashtable parameter = new Hashtable(attributes);
    parameter.put("type", type.equals("attr") ? "output" : type);
    // Headers go only to the headers table, never to parameters; a header without a value maps to
    // "".
    if (type.equals("header"))
      headers.put(parameter.get("name"), parameter.containsKey("value") ? parameter.get("value") : "");
    else
      parameters.addElement(parameter);
  }

  /** The inputs of a call: declared defaults filled in, a missing required input refused. */
  public NamespaceAttributes readArguments(NamespaceAttributes arguments, RequestContext context) throws RSBException {
    return read(arguments, true);
  }

  /** The inputs of a table script, where required inputs are checked by the driver. */
  public NamespaceAttributes readDetails(NamespaceAttributes arguments, RequestContext context) throws RSBException {
    return read(arguments, false);
  }

  private NamespaceAttributes read(NamespaceAttributes arguments, boolean checkRequired) throws RSBException {
    // Inputs that a script's own info put below the item count as given, so they are copied too,
    // and an operation's output passed on still reads its names unprefixed.
    NamespaceAttributes node = NamespaceAttributes.copyOf(arguments == null ? null : arguments.filterNamespaces(null, true));
    // A new Vector, so prefixes set on the node don't reach the arguments.
    if (arguments != null)
      node.setDefaultPrefixes(new Vector(arguments.getDefaultPrefixes()));
    for (Enumeration e = parameters.elements(); e.hasMoreElements(); ) {
      Hashtable parameter = (Hashtable) e.nextElement();
      String inputName = (String) parameter.get("name");
      // Only named inputs count; wildcard names like "x*" are skipped.
      if (!"input".equals(parameter.get("type")) || inputName == null || inputName.indexOf('*') != -1)
        continue;
      // An input given at least once keeps its given values, and its default is not applied.
      if (arguments != null && arguments.getCount(inputName) > 0)
        continue;
      // Some operations' infos write the default as def.
      String value = (String) (parameter.get("default") != null ? parameter.get("default") : parameter.get("def"));
      if (value != null) {
        // A repeated input (x#) given no value keeps none, as its operation expects.
        if (inputName.indexOf('#') == -1)
          node.setValue(inputName, value);
      } else if (checkRequired && "true".equalsIgnoreCase((String) parameter.get("required")))
        throw new RSBException("rsb:info", "The input '" + inputName + "' of " + name + " is required.");
    }
    return node;
  }

  /** Pushes the description: one item for the operation, then one per parameter. */
  public void writeInfo(RequestContext context) throws RSBException {
    NamespaceAttributes item = new NamespaceAttributes("info");
    item.setValue("info:name", name);
    item.setValue("info:description", description);
    item.setValue("info:methods", methods);
    item.setValue("info:properties", properties);
    context.pushItem(item);
    for (Enumeration e = parameters.elements(); e.hasMoreElements(); ) {
      Hashtable parameter = (Hashtable) e.nextElement();
      item = new NamespaceAttributes("info");
      for (Enumeration keys = parameter.keys(); keys.hasMoreElements(); ) {
        String key = (String) keys.nextElement();
        // Keys are renamed for output, so "desc" is pushed as "info:description".
        item.setValue("info:" + infoName(key), (String) parameter.get(key));
      }
      context.pushItem(item);
    }
  }

  private static String infoName(String attribute) {
    // For example, "Desc" gives "description", "xs:type" gives "datatype", and "readonly" gives
    // "isreadonly".
    String key = attribute.toLowerCase();
    if (key.indexOf(':') != -1)
      key = key.substring(key.indexOf(':') + 1);
    if (key.equals("desc"))
      return "description";
    if (key.equals("key"))
      return "iskey";
    // A bare "type" is the parameter's kind (input or output); only a prefixed one is a data type.
    if (key.equals("type") && attribute.indexOf(':') != -1)
      return "datatype";
    if (key.equals("readonly") || key.equals("nullable"))
      return "is" + key;
    return key;
  }
}
