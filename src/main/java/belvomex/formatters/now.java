/*
 * Returns the current date and time formatted by the shared Parser instance, using the first
 * argument as the output format when one is given. The attribute value is never read, and the base
 * class is SingleValueFormatter rather than the not-null variant.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class now extends SingleValueFormatter implements RSBFormatter {

    public String info() {
        // This descriptor title lower-cases the formatter name, which the other descriptors here
        // do not.
        StringBuilder sb = new StringBuilder();
        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this).toLowerCase()).append("([outputformat])]' ");
        sb.append("desc='Returns the current system date and time in the format specified by the parameter if one was provided.'>");
          sb.append("<ns prefix='Date'           name=http://www.formatters.example/formatters/date />");
        sb.append("<input name='outputformat' desc='The format specifier. ");
        sb.append("Valid specifiers include d(short date pattern), D(long date pattern), f(long date/short time pattern), ");
        sb.append("F(long date/time pattern), g(general short date/time pattern), G(general short date/long time pattern), ");
        sb.append("r or R(RFC1123 pattern), s(sortable date/time pattern),");
        sb.append(" t(short time pattern), T(long time pattern), ");
        sb.append("file(windows file time), 'MM/dd/yy', etc.' ");
        sb.append("default=' ' />");
        sb.append("<output desc='The current system date fromatted as specified.'/>");
        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        Parser p = Parser.getInstance();
        // Null goes to formatNow when no argument is present, leaving the choice of format to
        // Parser.
        String outputFormat = null;
        if ((args != null) && (args.length > 0)) outputFormat = args[0];
        return p.formatNow(outputFormat);
    }
}
