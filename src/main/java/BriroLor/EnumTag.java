package BriroLor;

import java.util.Collections;
import java.util.Vector;

import belvomex.RSBException;

/**
 * Handler of rsb:enum: runs its body once per value, with the variables _attr (the attribute
 * name, in lower case as names match without case), _value and _index (from 1). It goes over the attributes of item that match attr
 * (default "*"), in name order, or over the parts of list split at separator (default ",").
 */
class EnumTag implements ValueWriter {
  private ContextInfo element;
  private FormatTemplate item;
  private FormatTemplate pattern;
  private FormatTemplate list;
  private String separator;

  EnumTag(ContextInfo element) throws FormatException {
    this.element = element;
    item = ConditionTag.template(element, "item");
    pattern = ConditionTag.template(element, "attr");
    list = ConditionTag.template(element, "list");
    separator = element.getAttribute("separator");
    // An empty separator also falls back to a comma. With zero length the split below would never
    // move forward.
    if (separator == null || separator.length() == 0)
      separator = ",";
    if (item == null && list == null)
      throw new FormatException("rsb:enum", "The 'item' or the 'list' parameter must be specified.", element);
  }

  public void write2(RequestContext context) throws RSBException {
    context.checkInterrupted();
    context.setPosition(element.position);
    // The index counts from 1 across all values, not per attribute.
    int index = 0;
    if (list != null) {
      String text = list.evaluate(context);
      int start = 0;
      // start may equal the length after a trailing separator. So "a," runs the body for "a" and
      // then for an empty part, and an empty list never runs the body.
      while (text.length() > 0 && start <= text.length()) {
        int end = text.indexOf(separator, start);
        end = end == -1 ? text.length() : end;
        run(context, null, text.substring(start, end), ++index);
        // Skips the whole separator, which may be longer than one character.
        start = end + separator.length();
      }
      return;
    }
    NamespaceAttributes source = context.findItem(item.evaluate(context));
    // An item that does not exist gives no runs, not an error.
    if (source == null)
      return;
    Vector names = source.findValuesMatching(pattern == null ? "*" : pattern.evaluate(context), true);
    // Natural String order, so upper-case names sort before lower-case ones.
    Collections.sort(names);
    for (int i = 0; i < names.size(); i++) {
      String name = (String) names.elementAt(i);
      Vector values = source.findValues(name, true);
      // Each value of a repeated attribute gets its own run and its own index.
      for (int j = 0; values != null && j < values.size(); j++)
        run(context, name, (String) values.elementAt(j), ++index);
    }
  }

  private void run(RequestContext context, String name, String value, int index) throws RSBException {
    // Each run gets a frame of its own, so its variables are gone afterwards. The finally block
    // pops the frame even when the body throws.
    context.pushFrame();
    try {
      // Parts of a list set no _attr.
      if (name != null)
        context.setVariable("_attr", name.toLowerCase());
      context.setVariable("_value", value);
      context.setVariable("_index", String.valueOf(index));
      element.writeChildren(context);
    } finally {
      context.popFrame();
    }
  }

  public String getName() {
    return "";
  }
}
