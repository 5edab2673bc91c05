package BriroLor;

import belvomex.RSBException;

/**
 * Handler of rsb:push: hands a copy of the item (default: the current output item) to whoever
 * runs the script.
 */
class PushTag implements ValueWriter {
  private ContextInfo element;
  private FormatTemplate item;

  PushTag(ContextInfo element) throws FormatException {
    this.element = element;
    // Without an item attribute the template is null and the default item is pushed.
    item = ConditionTag.template(element, "item");
  }

  public void write2(RequestContext context) throws RSBException {
    context.checkInterrupted();
    // The position is set first so that an error while evaluating or pushing refers to this
    // element.
    context.setPosition(element.position);
    context.pushItem(item == null ? context.getDefaultItem() : context.getItem(item.evaluate(context)));
  }

  public String getName() {
    return "";
  }
}
