/*
 * Gives SYSDATETIME its own description and takes every other behavior, including format,
 * unchanged from current_timestamp.
 */
package belvomex.formatters;

import belvomex.RSBFormatter;

public class sysdatetime extends current_timestamp implements RSBFormatter {
  public String info() {
    return "<rsb:info title='SYSDATETIME()' desc='Returns the current database system timestamp as a datetime value. It is equal to GETDATE and CURRENT_TIMESTAMP.'>" +
    "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />" +
    "<output desc='Returns current system timestamp.' xs:type='datetime'/>" +
    "</rsb:info>";
  }
}
