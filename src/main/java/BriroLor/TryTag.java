package BriroLor;

import java.util.Vector;

import belvomex.RSBException;

/**
 * Handler of rsb:try: runs its body; an error goes to its rsb:catch handlers in order, and is
 * raised again when none handles it. rsb:finally inside runs last in any case.
 */
class TryTag implements ValueWriter, Transformable {
  private ContextInfo element;
  private Vector handlers = new Vector();
  private FinallyElement finallyBlock;

  TryTag(ContextInfo element) {
    this.element = element;
  }

  /**
   * rsb:catch and rsb:finally children are removed, so writeChildren in write2 runs only the body.
   */
  public void register(ContextInfo child) throws FormatException {
    if (child.handler instanceof ErrorHandlerTag) {
      handlers.addElement(child.handler);
      element.removeChild(child);
    } else if (child.handler instanceof FinallyElement) {
      // A second rsb:finally is rejected when the template is parsed.
      if (finallyBlock != null)
        throw new FormatException("rsb:try", "rsb:finally can not be repeated within a rsb:try section.", element);
      finallyBlock = (FinallyElement) child.handler;
      element.removeChild(child);
    }
  }

  public void write2(RequestContext context) throws RSBException {
    try {
      element.writeChildren(context);
    } catch (ScriptExitException exit) {
      throw exit;
    } catch (RSBException error) {
      boolean handled = false;
      // Handlers are tried in order, and the first one that reports the error handled stops the
      // rest.
      for (int i = 0; i < handlers.size() && !handled; i++) {
        ErrorHandlerTag handler = (ErrorHandlerTag) handlers.elementAt(i);
        handler.setError(error);
        handler.write2(context);
        handled = handler.isHandled();
      }
      // Nothing handled the error, so the original exception is raised again after the finally
      // block.
      if (!handled)
        throw error;
    } finally {
      // Runs after the body, after the handlers, and on an exit or a raised error alike.
      if (finallyBlock != null)
        finallyBlock.write2(context);
    }
  }

  public String getName() {
    return "";
  }
}
