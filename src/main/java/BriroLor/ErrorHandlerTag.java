/*
 * Handles a caught script error in three steps: setError stores it, write2 runs the body only when
 * the error's code matches the code pattern, and isHandled reports whether it did. The constructor
 * accepts only a parent named try or script.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:catch, inside rsb:try or rsb:script: handles an error whose code matches code
 * (a pattern, default "*") by running its body with the variables _code, _message and
 * _description.
 */
public class ErrorHandlerTag implements ValueWriter {
  private ContextInfo element;
  private String code;
  private RSBException error;
  private boolean handled;

  public ErrorHandlerTag(ContextInfo element) throws FormatException {
    this.element = element;
    ElementValidator.validate(element.getParent());
    String parent = element.getParent().getLocalName();
    if (!parent.equals("try") && !parent.equals("script"))
      throw new FormatException("rsb:catch", "rsb:catch is not allowed as a child of " + element.getParent().getName() + ".", element);
    code = element.getAttribute("code");
    // An absent or empty code attribute becomes "*".
    if (code == null || code.length() == 0)
      code = "*";
  }

  public void setError(RSBException error) {
    this.error = error;
    // Resetting handled for each new error keeps an earlier match from carrying over.
    handled = false;
  }

  public boolean isHandled() {
    return handled;
  }

  public void write2(RequestContext context) throws RSBException {
    // A missing error code is matched as "", so only a pattern that fits the empty string catches
    // it.
    String errorCode = error == null || error.getCode() == null ? "" : error.getCode();
    if (error == null || !WildcardMatcher.matches(errorCode, code))
      return;
    // Set before the body runs, so it stays true even if the body throws.
    handled = true;
    // The three variables live in a pushed frame that finally pops, so they are gone after the
    // body, even when it fails.
    context.pushFrame();
    try {
      context.setVariable("_code", errorCode);
      context.setVariable("_message", error.getMessage() == null ? "" : error.getMessage());
      context.setVariable("_description", error.getDetails() == null ? "" : error.getDetails());
      element.writeChildren(context);
    } finally {
      context.popFrame();
    }
  }

  public String getName() {
    return "";
  }
}
