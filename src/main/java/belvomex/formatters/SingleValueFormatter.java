/*
 * Base for formatters that take one attribute value: the array form checks the count and passes
 * the lone element, null allowed, to the abstract single-value format.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;

public abstract class SingleValueFormatter {

  abstract public String format(String value, String[] params) throws RSBException;

  public String format(String[] values, String[] params) throws RSBException {
    try {
      if (values.length > 1)
        throw new RSBException(Formatter.nameOf(this), "This formatter accepts only single valued attributes.");
      if (values.length < 1)
        throw new RSBException(Formatter.nameOf(this), "Attribute value is required.");

      return format(values[0], params);
    } catch (Exception e) {
      // Every failure, the count errors just thrown included, is rethrown under this formatter's
      // name with the caught message.
      throw new RSBException(Formatter.nameOf(this), Formatter.messageOf(e));
    }
  }
}
