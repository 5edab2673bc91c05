/*
 * Holds one case of a select: it checks that its parent is a select and compares the select's
 * chosen value against its own value template.
 */
package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:case, which rsb:select runs when its value matches; case="ignore" compares
 * without case.
 */
class CaseTag implements ValueWriter {
  private FormatTemplate value;
  private boolean ignoreCase;

  CaseTag(ContextInfo element) throws FormatException {
    ElementValidator.validate(element.getParent());
    if (!(element.getParent().handler instanceof SelectTag))
      throw new FormatException("rsb:case", "rsb:case can not be a child of " + element.getParent().getName() + ".", element);
    value = ConditionTag.template(element, "value");
    if (value == null)
      throw new FormatException("rsb:case", "The 'value' parameter must be specified.", element);
    // Any other case value, or none, keeps the comparison exact.
    ignoreCase = "ignore".equalsIgnoreCase(element.getAttribute("case"));
  }

  boolean matches(String selected, RequestContext context) throws RSBException {
    // The value is evaluated anew on each match, so it follows the current context.
    String expected = value.evaluate(context);
    return ignoreCase ? expected.equalsIgnoreCase(selected) : expected.equals(selected);
  }

  /**
   * Writes nothing itself.
   */
  public void write2(RequestContext context) throws RSBException {
  }

  public String getName() {
    return "";
  }
}
