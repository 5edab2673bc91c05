/*
 * Same single-value dispatch as SingleValueFormatter, except an empty array or a null first value
 * is rejected, so subclasses reached through the array form never see null.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;

public abstract class SingleValueNotNullFormatter {
  abstract public String format(String value, String[] params) throws RSBException;

  public String format(String[] values, String[] params) throws RSBException {
    try {
      if (values.length > 1)
        throw new RSBException(Formatter.nameOf(this), "This formatter accepts only single valued attributes.");
      if (values.length < 1 || values[0] == null)
        throw new RSBException(Formatter.nameOf(this), "The attribute does not exist. This formatter cannot be called with non-existent attributes.");

      return format(values[0], params);
    } catch (Exception e) {
      // Rewraps every failure, including those thrown above, with this formatter's name.
      throw new RSBException(Formatter.nameOf(this), Formatter.messageOf(e));
    }
  }
}
