/*
 * The attributes become templates once, when the element is parsed; each write evaluates them
 * against the request and throws, so the tag never writes output.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:throw: raises an error with its code and description (desc).
 */
class ThrowTag implements ValueWriter {
  private ContextInfo element;
  private FormatTemplate code;
  private FormatTemplate description;

  ThrowTag(ContextInfo element) throws FormatException {
    this.element = element;
    code = ConditionTag.template(element, "code");
    description = ConditionTag.template(element, "desc");
    // desc is preferred when both are given; neither is required, and with none the error gets an
    // empty description.
    if (description == null)
      description = ConditionTag.template(element, "description");
    if (code == null)
      throw new FormatException("rsb:throw", "The 'code' parameter must be specified.", element);
  }

  public void write2(RequestContext context) throws RSBException {
    // The element's position goes into the context before the throw, so the error can be tied to
    // this tag.
    context.setPosition(element.position);
    throw new RSBException(code.evaluate(context), description == null ? "" : description.evaluate(context));
  }

  public String getName() {
    return "";
  }
}
