/*
 * Handles a select keyword: at run time it evaluates the value template, then scans the children
 * in document order and runs the body of the first case handler that reports a match. A default
 * child is remembered wherever it stands and runs only when no case matches; with several
 * defaults, the last one runs.
 */
package BriroLor;

import java.util.Vector;

import belvomex.RSBException;

/**
 * Handler of rsb:select: runs the body of the first rsb:case whose value equals the select's
 * value, or else its rsb:default.
 */
class SelectTag implements ValueWriter {
  private ContextInfo element;
  private FormatTemplate value;

  SelectTag(ContextInfo element) throws FormatException {
    this.element = element;
    // The value attribute is compiled once, when the script is parsed, so a missing value fails
    // the parse.
    value = ConditionTag.template(element, "value");
    if (value == null)
      throw new FormatException("rsb:select", "The 'value' parameter must be specified.", element);
  }

  public void write2(RequestContext context) throws RSBException {
    context.checkInterrupted();
    context.setPosition(element.position);
    String selected = value.evaluate(context);
    Vector children = element.getChildren();
    ValueWriter fallback = null;
    for (int i = 0; i < children.size(); i++) {
      ContextInfo child = (ContextInfo) children.elementAt(i);
      if (child.handler instanceof CaseTag) {
        if (((CaseTag) child.handler).matches(selected, context)) {
          child.writeChildren(context);
          return;
        }
      } else if (child.handler instanceof SelectDefaultNode) {
        fallback = (ValueWriter) child.handler;
      }
    }
    if (fallback != null)
      fallback.write2(context);
  }

  public String getName() {
    return "";
  }
}
