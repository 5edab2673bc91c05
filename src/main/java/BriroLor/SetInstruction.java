/*
 * Implements the rsb:set element. The constructor turns each tag attribute into a FormatTemplate
 * and rejects unknown names or bad combinations, and write2 evaluates those templates against a
 * RequestContext each time it runs. write2 picks the target item, computes a value from the value
 * template or by rendering the child elements, and stores it under the evaluated attribute name.
 * It then optionally adds a namespace and merges another item into the target.
 */
package BriroLor;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import belvomex.RSBException;

/**
 * This class handles the attributes and the processing for rsb:set.
 *
 */
public class SetInstruction implements ValueWriter {
  FeedInfo outputItem = null;
  FeedInfo currentItem = null;
  /**
   * Assigned only when an attr template exists, and kept in the field between calls. When only
   * item is given it stays null and no value is written.
   */
  String attrName;

  private FormatTemplate nsExpr;
  private FormatTemplate attrExpr;
  private FormatTemplate valueExpr;
  private FormatTemplate itemExpr;
  private FormatTemplate copyFromExpr;

  private ContextInfo element;

  public SetInstruction(ContextInfo element) throws FormatException {
    this.element = element;
    int i = 0;
    // Names are matched exactly and case-sensitively, and any other attribute name aborts
    // construction with a FormatException.
    for (Enumeration e = this.element.attributes.elements();
        e.hasMoreElements();
        i++) {
      TagAttribute attr = (TagAttribute) e.nextElement();
      String name = attr.getName();
      String value = attr.getValue();

      if (name.equals("item")) {
        this.itemExpr = new FormatTemplate(value, this.element);

      } else if (name.equals("attr")) {
        this.attrExpr = new FormatTemplate(value, this.element);

      } else if (name.equals("value")) {
        this.valueExpr = new FormatTemplate(value, this.element);

      } else if (name.equals("ns")) {
        this.nsExpr = new FormatTemplate(value, this.element);

      } else if (name.equals("copyfrom")) {
        this.copyFromExpr = new FormatTemplate(value, this.element);

      } else {
        throw new FormatException("rsb:set", "Unknown attribute \""
            + name + "\".", this.element);
      }
    }

    // Either attr or item must be present, and copyfrom cannot be combined with attr.
    if ((this.attrExpr == null) && (this.itemExpr == null)) {
      throw new FormatException("rsb:set",
          "The 'attr' or the 'item' parameter  must be specified.",
          this.element);
    }
    if ((this.copyFromExpr != null) && (this.attrExpr != null)) {
      throw new FormatException("rsb:set",
          "You cannot copy an item into an attribute.",
          this.element);
    }
  }

  public void write2(RequestContext cc) throws RSBException {
    cc.checkInterrupted();

    cc.setPosition(this.element.position);

    // The item template is evaluated to a name and looked up on the context. Without it, the
    // context's default item is the target.
    if (this.itemExpr != null) {
      this.outputItem = cc.getItem(this.itemExpr.evaluate(cc));
    } else {
      this.outputItem = cc.getDefaultItem();
    }

    if (this.attrExpr != null) {
      this.attrName = this.attrExpr.evaluate(cc);
    }

    String value;
    if (this.attrName != null) {
      value = "";
      // Without a value attribute, the element's body becomes the value.
      if (this.valueExpr == null) {
        OutputStream oldOut = null;

        try {
          ByteArrayOutputStream temp = new ByteArrayOutputStream();
          // The context's stream is swapped for an in-memory buffer so the children write into it.
          // The finally block restores the old stream even if a child throws.
          oldOut = cc.getOutputStream();
          cc.setOutputStream(temp);

          // Render the child elements to capture the value
          for (Enumeration e = this.element.getChildren().elements();
              e.hasMoreElements(); ) {
            ContextInfo child = (ContextInfo) e.nextElement();
            ValueWriter v = (ValueWriter) child.handler;
            // Children without a handler are skipped.
            if (v != null) {
              v.write2(cc);
            }
          }
          value = ByteUtils.decode(temp.toByteArray());
        } finally {
          cc.setOutputStream(oldOut);
        }
      } else {
        value = this.valueExpr.evaluate(cc);
      }
      // The first dot splits the name into an item and an attribute. For example, "feed.title"
      // sets title on the item named feed, "a.b.c" sets b.c on item a, and a plain "title" sets it
      // on the target item.
      int dotIndex = this.attrName.indexOf(".");
      if ((this.itemExpr != null) && (dotIndex != -1)) {
        throw new FormatException("rsb:set",
            "You can either specify an item name using the item parameter or as part of the attr not both. Item parameter specified is " + this.itemExpr.evaluate(cc) + " and attr parameter specified is " + this.attrName + ".",
            this.element);
      }

      if (dotIndex != -1) {
        FeedInfo item =
            cc.getItem(this.attrName.substring(0, dotIndex));

        item.setValue(this.attrName.substring(dotIndex + 1),
            value);
      } else {
        this.outputItem.setValue(this.attrName, value);
      }
    }
    if (this.nsExpr != null) {
      ExecutionScope ns =
          new ExecutionScope(this.nsExpr.evaluate(cc));

      if (ns == null) {
        throw new FormatException("rsb:set",
            "Invalid namespace: "
            + this.nsExpr.evaluate(cc),
            this.element);
      }
      this.outputItem.addNamespace(ns.prefix, ns.uri);
    }

    // The copyfrom item is looked up with findItem and must exist; it is then merged into the
    // target with the merge flag set to true.
    if (this.copyFromExpr != null) {
      FeedInfo item =
          cc.findItem(this.copyFromExpr.evaluate(cc));

      if (item == null) {
        throw new FormatException("rsb:set",
            "The item "
            + this.copyFromExpr.evaluate(cc)
            + " does not exist.",
            this.element);
      }
      this.outputItem.merge(item, true);
    }
  }

  public String getName() {
    return "";
  }
}
