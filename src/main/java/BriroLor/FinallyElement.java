package BriroLor;

import java.util.Enumeration;

import belvomex.RSBException;

/**
 * The FinallyElement class is used to contain information about and
 * the performance of descendant nodes of an rsb:finally element.
 */
public class FinallyElement implements ValueWriter
{

  /**
   * The rsb:finally element for this element.
   */
  private ContextInfo element;

  /**
   * Class constructor.
   *
   * @param ctx the information about the element for which to construct a
   *            FinallyElement
   *
   * @throws FormatException if the element is not permitted to contain an
   *                         rsb:finally element
   */
  public FinallyElement(ContextInfo ctx)
    throws FormatException
  {
    element = ctx;
    // Validates the parent element first; the allowed-parent check below relies on getParent().
    ElementValidator.validate(element.getParent());


    // Only call, try, render and script parents may hold rsb:finally. The check compares the local
    // name, while the error message shows the full name.
    if (!element.getParent().getLocalName().equals(
          "call")
        && !element.getParent().getLocalName().equals("try")
        && !element.getParent().getLocalName().equals("render")
        && !element.getParent().getLocalName().equals("script"))
      throw new FormatException("rsb:finally",
                                "rsb:finally is not allowed as a child of "
                                + element.getParent().getName() +
                                ".", element);
  }

  /**
   * Executes the descendants of the <code>rsb:finally</code> element.
   * @param ctx evaluation context in which to execute &quot;finally&quot; child
   *            data.
   * @throws RSBException if the &lt;rsb:finally&gt; must exit prematurely.
   */
  public void write2(RequestContext ctx) throws RSBException
  {
    //
    // prepare the evaluation context for the finally element
    //
    ctx.pushFrame();
    // The frame pushed above is popped in the finally block even when a child throws, so the
    // caller's variables are restored.
    try
    {
    ctx.setVariables(element.variables);

    //
    // execute the descendants of the <rsb:finally>
    //
    for (Enumeration e = element.getChildren().elements(); e.hasMoreElements(); )
    {
      ContextInfo cinfo = (ContextInfo) e.nextElement();
      ValueWriter vwwnode = (ValueWriter) cinfo.handler;

      // Children that have no handler are skipped rather than failing.
      if (vwwnode != null)
        vwwnode.write2(ctx);
    }
    }
    finally
    {
      ctx.popFrame();
    }
  }

  /**
   * Gets the name of this element.&nbsp; This is always an empty string for finally elements.
   *
   * @return An empty string.
   */
  public String getName()
  {
    return ("");
  }
}
