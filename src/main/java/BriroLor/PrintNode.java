/*
 * Template output node that prints its body text. The constructor takes the node's text and checks
 * its attributes, and appendText can add more. At output time renderText returns the text as it
 * stands when literal is set, and otherwise evaluates it as a format template that is built once
 * and reused. write2 encodes the result and writes it to the context's output stream and, with
 * printtofeed, to the feed output as well.
 */
package BriroLor;

import java.io.OutputStream;
import java.util.Enumeration;

import belvomex.RSBException;

public class PrintNode
  implements ValueWriter
{
  private StringBuffer buffer = new StringBuffer();
  private FormatTemplate evaluator;
  boolean literal = false;
  private ContextInfo node;
  boolean printToFeed = false;
  
  public PrintNode(ContextInfo node)
    throws FormatException
  {
    this.node = node;
    this.buffer.append(this.node.text);
    int i = 0;
    // Only printtofeed and literal are accepted, with names matched case-insensitively, and each
    // is true only for the value "true" in any case. Any other attribute stops construction with a
    // FormatException.
    for (Enumeration attributes = this.node.attributes.elements(); attributes.hasMoreElements(); i++)
    {
      TagAttribute attribute = (TagAttribute)attributes.nextElement();
      String name = attribute.getName();
      String value = attribute.getValue();
      if (name.equalsIgnoreCase("printtofeed")) {
        this.printToFeed = value.toLowerCase().equals("true");
      } else if (name.equalsIgnoreCase("literal")) {
        this.literal = value.toLowerCase().equals("true");
      } else {
        throw new FormatException("rsb:print", "Unknown attribute \"" + name + "\".", this.node);
      }
    }
  }
  
  public String getName()
  {
    return "";
  }
  
  void appendText(String text)
    throws RSBException
  {
    this.buffer.append(text);
  }
  
  public void write2(RequestContext context)
    throws RSBException
  {
    context.beginOutput();
    context.setPosition(this.node.position);
    try
    {
      byte[] bytes = renderBytes(context);
      OutputStream output = context.getOutputStream();
      // Either stream may be absent and each is written only when present; the feed copy also
      // needs printtofeed.
      if (output != null) {
        output.write(bytes);
      }
      if ((this.printToFeed) && (context.feedOutput != null)) {
        context.feedOutput.write(bytes);
      }
    }
    catch (Exception e)
    {
      // Any failure, write errors included, is rethrown as a FormatException tied to this node.
      throw new FormatException("rsb:print", CryptoException2.describe(e), this.node);
    }
  }
  
  byte[] renderBytes(RequestContext context)
    throws RSBException
  {
    return StringBytes.toBytes(renderText(context));
  }
  
  public String getOutput()
  {
    return this.buffer.toString();
  }
  
  String renderText(RequestContext context)
    throws RSBException
  {
    String str = "";
    if (this.literal)
    {
      str = this.buffer.toString();
    }
    else
    {
      // The template is compiled from the buffer on first use, so text appended after the first
      // render is not seen by later renders.
      if (this.evaluator == null) {
        this.evaluator = new FormatTemplate(this.buffer.toString(), this.node, false);
      }
      str = this.evaluator.evaluate(context);
    }
    return str;
  }
}
