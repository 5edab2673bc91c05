/*
 * Base of script keywords that branch. register pulls a single rsb:else child out of the element,
 * and write2 runs either the element's remaining children or that else body, depending on test.
 * The static helpers build templates from attributes.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * A keyword that runs its body when its test holds, and its rsb:else body otherwise.
 */
abstract class ConditionTag implements ValueWriter, Transformable {
  protected ContextInfo element;
  private ContextInfo elseBranch;

  ConditionTag(ContextInfo element) {
    this.element = element;
  }

  abstract boolean test(RequestContext context) throws RSBException;

  public void register(ContextInfo child) throws FormatException {
    // The else child is removed so that the element's writeChildren never runs it along with the
    // body; a second else fails.
    if (child.handler instanceof ElseTag) {
      if (elseBranch != null)
        throw new FormatException(element.getName(), "rsb:else can not be repeated within " + element.getName() + ".", element);
      elseBranch = child;
      element.removeChild(child);
    }
  }

  public void write2(RequestContext context) throws RSBException {
    context.checkInterrupted();
    // The position is set before test runs, so the context points at this element during the test.
    context.setPosition(element.position);
    if (test(context))
      element.writeChildren(context);
    else if (elseBranch != null)
      elseBranch.writeChildren(context);
  }

  public String getName() {
    return "";
  }

  /** The reference an item and attr attribute pair names: "item.attr", or attr alone. */
  static FormatTemplate reference(ContextInfo element) throws FormatException {
    String attr = element.getAttribute("attr");
    // With no attr the result is null even when item is set; item "a" with attr "b" gives "a.b".
    if (attr == null)
      return null;
    String item = element.getAttribute("item");
    return new FormatTemplate(item == null ? attr : item + "." + attr, element);
  }

  static FormatTemplate template(ContextInfo element, String attributeName) throws FormatException {
    String value = element.getAttribute(attributeName);
    return value == null ? null : new FormatTemplate(value, element);
  }
}
