package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:import: makes the script file (file, relative to the running script) callable
 * as the operation op, for rsb:call and the operations' own calls.
 */
class ImportTag implements ValueWriter {
  private ContextInfo element;
  private FormatTemplate operation;
  private FormatTemplate file;

  ImportTag(ContextInfo element) throws FormatException {
    this.element = element;
    operation = ConditionTag.template(element, "op");
    file = ConditionTag.template(element, "file");
    if (operation == null || file == null)
      throw new FormatException("rsb:import", "The 'op' and the 'file' parameters must be specified.", element);
  }

  public void write2(RequestContext context) throws RSBException {
    // Set first so that errors while evaluating op or file point to this element.
    context.setPosition(element.position);
    String name = operation.evaluate(context);
    String path = new ExecutionArgs(context).mapPath(file.evaluate(context));
    context.getRegistry().register(name, path);
    // When the name resolves to another form, the file is also registered under it, so a call by
    // either name reaches it.
    String resolved = XmlUtil.resolveName(name);
    if (resolved != null)
      context.getRegistry().register(resolved, path);
  }

  public String getName() {
    return "";
  }
}
