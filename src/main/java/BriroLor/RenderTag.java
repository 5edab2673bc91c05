/*
 * Runs rsb:render when the script runs. The constructor reads the item, formatter and params
 * templates and rejects an element without formatter. register takes a finally child out of the
 * body. write2 runs the rest of the body, loads the named formatter, formats the chosen item and
 * writes the result, and it runs the finally block even when one of these steps throws.
 */
package BriroLor;

import belvomex.RSBException;
import belvomex.RSBItemFormatter;

/**
 * Handler of rsb:render: runs its body, then writes the item (default: the output item) to the
 * output through the item formatter named by formatter, with params split at commas.
 */
class RenderTag implements ValueWriter, Transformable {
  private ContextInfo element;
  private FormatTemplate item;
  private FormatTemplate formatter;
  private FormatTemplate parameters;
  private FinallyElement finallyBlock;

  RenderTag(ContextInfo element) throws FormatException {
    this.element = element;
    item = ConditionTag.template(element, "item");
    formatter = ConditionTag.template(element, "formatter");
    parameters = ConditionTag.template(element, "params");
    if (formatter == null)
      throw new FormatException("rsb:render", "The 'formatter' parameter must be specified.", element);
  }

  public void register(ContextInfo child) throws FormatException {
    if (child.handler instanceof FinallyElement) {
      finallyBlock = (FinallyElement) child.handler;
      // Taken out of the children so writeChildren does not run it with the body; write2 runs it
      // once, in its finally.
      element.removeChild(child);
    }
  }

  public void write2(RequestContext context) throws RSBException {
    context.setPosition(element.position);
    try {
      element.writeChildren(context);
      RSBItemFormatter itemFormatter = context.getLoader().loadItemFormatter(formatter.evaluate(context), context);
      String list = parameters == null ? "" : parameters.evaluate(context);
      // Handled apart because "".split(",") gives one empty string, not an empty array; "a,b"
      // gives {"a", "b"}.
      String[] params = list.length() == 0 ? new String[0] : list.split(",");
      NamespaceAttributes source = item == null ? context.getDefaultItem() : context.getItem(item.evaluate(context));
      context.write(itemFormatter.formatItem(source, params));
    } finally {
      if (finallyBlock != null)
        finallyBlock.write2(context);
    }
  }

  public String getName() {
    return "";
  }
}
