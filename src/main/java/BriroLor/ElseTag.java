package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:else; the enclosing condition takes it over and runs its body.
 */
class ElseTag implements ValueWriter {
  ElseTag(ContextInfo element) throws FormatException {
    // Must run before the instanceof check below, which reads the parent and would fail on a root
    // element.
    ElementValidator.validate(element.getParent());
    // Only a ConditionTag parent can take over rsb:else and run its body.
    if (!(element.getParent().handler instanceof ConditionTag))
      throw new FormatException("rsb:else", "rsb:else can not be a child of " + element.getParent().getName() + ".", element);
  }

  public void write2(RequestContext context) throws RSBException {
  }

  public String getName() {
    return "";
  }
}
