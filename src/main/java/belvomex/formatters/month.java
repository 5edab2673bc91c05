/*
 * Parses the attribute value as a date, with an optional input format taken from the first
 * argument, and returns the month field of the parsed result as integer text. Any exception during
 * parsing or formatting is rethrown as an RSBException named after this formatter, with its text
 * taken from Formatter.getMessage.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class month extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("()]' ");
        sb.append("desc='Returns the month component of the date represented by ");
        sb.append("the attribute value, expressed as a value between 1 and 12.'>");
          sb.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
        sb.append("<input name='inputformat' desc='The input format specifier. Default is auto detected.'>");
        sb.append("<output desc='The number representation of the month of the year.'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        try {
            // A null or empty argument array leaves the input format null, and that null is passed
            // to Formatter.parseDate as is.
            String inpfmt = null;
          if(args != null && args.length>0)
             inpfmt=args[0];
            return Formatter.formatInt(Formatter.parseDate(attrValue, Parser.getInstance(), inpfmt).getMonth());
        } catch (Exception e) {
            throw new RSBException(Formatter.formatterName(this), Formatter.getMessage(e));
        }
    }
}
