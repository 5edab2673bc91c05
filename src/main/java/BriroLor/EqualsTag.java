package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:equals: the body runs when the attribute's value equals value; case="ignore"
 * compares without case. An absent attribute counts as "".
 */
class EqualsTag extends ConditionTag {
  private FormatTemplate reference;
  private FormatTemplate value;
  private boolean ignoreCase;

  EqualsTag(ContextInfo element) throws FormatException {
    super(element);
    reference = reference(element);
    value = template(element, "value");
    // Any other value of case, or none, compares with case.
    ignoreCase = "ignore".equalsIgnoreCase(element.getAttribute("case"));
    if (reference == null || value == null)
      throw new FormatException("rsb:equals", "The 'attr' and the 'value' parameters must be specified.", element);
  }

  boolean test(RequestContext context) throws RSBException {
    String actual = context.getValue(reference.evaluate(context));
    // An absent attribute compares as empty, so value="" matches it.
    if (actual == null)
      actual = "";
    String expected = value.evaluate(context);
    return ignoreCase ? actual.equalsIgnoreCase(expected) : actual.equals(expected);
  }
}
