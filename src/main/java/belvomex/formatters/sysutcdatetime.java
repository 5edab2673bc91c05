/*
 * Returns the current time rendered in UTC with the pattern "yyyy-MM-dd HH:mm:ss Z". It accepts no
 * arguments and throws if any are given.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sysutcdatetime extends function implements RSBFormatter {
  public String info() {
    return "<rsb:info title='SYSUTCDATETIME()' desc='Returns the current system date and time as UTC time. It is equal to GETUTCDATE.'>" +
    "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />" +
    "<output desc='The current system date fromatted as specified.' xs:type='datetime'/>" +
    "</rsb:info>";
  }

  public String format(String[] vs) throws RSBException {
    if (vs.length != 0) throw new RSBException(Formatter.nameOf(this), "Formatter has no arguments.");

    Date todaysDate = Calendar.getInstance().getTime();

    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    // Only the formatter's zone changes; the Date is the same instant, and the Z field then prints
    // +0000.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    return sdf.format(todaysDate);
  }
}
