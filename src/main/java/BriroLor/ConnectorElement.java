/*
 * Represents the root rsb:connector element of a script. The constructor rejects any element that
 * has a parent and copies known attributes into a table under fixed key names. register collects
 * child script sections and hands down the connector's language. write2 always throws, so only the
 * operations registered inside run.
 */
package BriroLor;

import java.util.Enumeration;
import java.util.Hashtable;

import belvomex.RSBException;

public class ConnectorElement extends ScriptSection
  implements Transformable, ValueWriter
{
  public Hashtable attributes = new Hashtable();
  private ContextInfo element = null;

  public ConnectorElement(ContextInfo element) throws FormatException {
    this.element = element;
    if (this.element.getParent() != null) {
      throw new FormatException("rsb:connector", "rsb:connector should be the root CXMLElement.", this.element);
    }

    int i = 0;
    Enumeration e = this.element.attributes.elements();
    while (e.hasMoreElements()) {
      TagAttribute attr = (TagAttribute)e.nextElement();
      String sAttr = attr.getName();
      String sValue = attr.getValue();
      if (sAttr.equalsIgnoreCase("version")) {
        this.attributes.put("version", sValue);
      } else if (sAttr.startsWith("lang")) {
        this.language = sValue;
      } else if (sAttr.equals("company")) {
        this.attributes.put("company", sValue);
      } else if (sAttr.startsWith("copy")) {
        this.attributes.put("copyright", sValue);
      } else if (sAttr.startsWith("trade")) {
        this.attributes.put("trademark", sValue);
      } else if (sAttr.equals("title")) {
        this.attributes.put("title", sValue);
      } else if (sAttr.startsWith("key")) {
        this.attributes.put("keywords", sValue);
      } else if (sAttr.startsWith("desc")) {
        this.attributes.put("description", sValue);
      } else if (sAttr.equals("url")) {
        this.attributes.put("url", sValue);
      } else {
        // Any attribute not matched above rejects the whole element.
        throw new FormatException("rsb:connector", "Unknown attribute \"" + sAttr + "\".", this.element);
      }

      i++;
    }
  }

  @Override
  public void write2(RequestContext context) throws RSBException
  {
    throw new RSBException("rsb:script_connector", "BelvoMex connectors cannot be executed by themselves, execute the operation inside.");
  }

  @Override
  public void register(ContextInfo element)
    throws FormatException
  {
    if ((element.handler instanceof ScriptSection)) {
      ScriptSection scriptElement = (ScriptSection)element.handler;
      this.children.addElement(scriptElement);
      // A child keeps its own language unless the connector has one set.
      if (this.language != null)
        scriptElement.language = this.language;
    }
  }
}
