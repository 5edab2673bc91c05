package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:check: the body runs when the attribute (attr, with item) exists and is not
 * empty, or when value is not empty.
 */
class CheckTag extends ConditionTag {
  private FormatTemplate reference;
  private FormatTemplate value;

  CheckTag(ContextInfo element) throws FormatException {
    super(element);
    reference = reference(element);
    value = template(element, "value");
    if (reference == null && value == null)
      throw new FormatException("rsb:check", "The 'attr' or the 'value' parameter must be specified.", element);
  }

  boolean test(RequestContext context) throws RSBException {
    // value takes precedence when both are given. A null result fails the test just as an empty
    // one does.
    String found = value != null ? value.evaluate(context) : context.getValue(reference.evaluate(context));
    return found != null && found.length() > 0;
  }
}
