package BriroLor;

import java.util.Vector;

import belvomex.RSBCallback;
import belvomex.RSBException;
import belvomex.RSBItem;
import belvomex.RSBOperation;

/**
 * Handler of rsb:call: calls the operation op with the item named by input, and runs the body
 * once for each item the operation pushes, with that item as the output item (named by output
 * or out) and the default item of the body. A body without rsb:push pushes the output item
 * itself. The operation's outputs carry the first ns prefix of its info (read back unprefixed
 * too); ignoreprefix drops the listed prefixes (comma separated) from the attribute names.
 * rsb:finally inside runs after the call, whatever happened.
 */
class CallTag implements ValueWriter, Transformable {
  private ContextInfo element;
  private FormatTemplate operation;
  private FormatTemplate input;
  private FormatTemplate output;
  /**
   * Stays empty unless ignoreprefix is given.
   */
  private String[] ignoredPrefixes = new String[0];
  private FinallyElement finallyBlock;
  private boolean pushes;

  CallTag(ContextInfo element) throws FormatException {
    this.element = element;
    operation = ConditionTag.template(element, "op");
    input = ConditionTag.template(element, "input");
    output = ConditionTag.template(element, "output");
    if (output == null)
      output = ConditionTag.template(element, "out");
    String prefixes = element.getAttribute("ignoreprefix");
    if (prefixes != null)
      ignoredPrefixes = prefixes.split("\\s*,\\s*");
    if (operation == null)
      throw new FormatException("rsb:call", "The 'op' parameter must be specified.", element);
  }

  public void register(ContextInfo child) throws FormatException {
    if (child.handler instanceof FinallyElement) {
      finallyBlock = (FinallyElement) child.handler;
      // Removed from the children so writeChildren does not run it for each item. write2 runs it
      // once after the call.
      element.removeChild(child);
    }
    // Nested children are searched too. A push anywhere in the body stops the output item from
    // being pushed automatically.
    pushes |= child.handler instanceof PushTag || hasPush(child);
  }

  private static boolean hasPush(ContextInfo element) {
    Vector children = element.getChildren();
    for (int i = 0; i < children.size(); i++) {
      ContextInfo child = (ContextInfo) children.elementAt(i);
      if (child.handler instanceof PushTag || hasPush(child))
        return true;
    }
    return false;
  }

  public void write2(final RequestContext context) throws RSBException {
    context.checkInterrupted();
    context.setPosition(element.position);
    String name = operation.evaluate(context);
    RSBOperation op = context.findOperation(name);
    // Without input or output, new items named _input and _out are used instead of items held by
    // the context.
    NamespaceAttributes arguments = input == null ? new NamespaceAttributes("_input") : context.getItem(input.evaluate(context));
    final NamespaceAttributes result = output == null ? new NamespaceAttributes("_out") : context.getItem(output.evaluate(context));
    RSBCallback body = new RSBCallback() {
      public void fireItem(RSBItem item) throws RSBException {
        result.removeAttribute(null);
        result.copyFrom(item);
        stripPrefixes(result);
        // The result is made the default item so the body can read it. The pop in finally keeps
        // the stack balanced if the body throws.
        context.pushDefaultItem(result);
        try {
          element.writeChildren(context);
          if (!pushes)
            context.pushItem(result);
        } finally {
          context.popDefaultItem();
        }
      }
    };
    // The operation is given a new item that only has the result's name. result receives only
    // copies of the items pushed.
    ExecutionArgs args = new ExecutionArgs(context, arguments, new NamespaceAttributes(result.getName()), context.getItem("_meta"), body);
    args.readInfo(op);
    // Lets the result's attributes be read without the operation's ns prefix.
    if (args.outputPrefix != null)
      result.addDefaultPrefixes(new String[] {args.outputPrefix});
    try {
      op.exec(args);
    } finally {
      // This also runs when exec throws. An exception from the finally block replaces the original
      // one.
      if (finallyBlock != null)
        finallyBlock.write2(context);
    }
  }

  private void stripPrefixes(NamespaceAttributes item) throws RSBException {
    for (int i = 0; i < ignoredPrefixes.length; i++) {
      String[] names = item.listAttrs(ignoredPrefixes[i]);
      for (int j = 0; j < names.length; j++) {
        Vector values = item.findValues(names[j], false);
        item.getAttributes().remove(names[j]);
        // Drops the prefix and one character after it. For example, with prefix "xx", the name
        // "xx:name" becomes "name".
        item.setValues(names[j].substring(ignoredPrefixes[i].length() + 1), values);
      }
    }
  }

  public String getName() {
    return "";
  }
}
