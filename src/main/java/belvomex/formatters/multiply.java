/*
 * Multiplies the numeric attribute value by an optional numeric argument, which defaults to 2, and
 * returns the product through Formatter.formatDouble.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class multiply extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("([value])]' ");
        sb.append("desc='Returns the result of multiplying the numeric attribute value with the specified value of the parameter.'>");
        sb.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
        sb.append("<input name='value' desc='The numeric value to multiply the numeric attribute value by. Default is 2.' default='2'/>");

        sb.append("<output desc='The results of multiplying the numeric attribute value with the specified parameter value.'/>");

        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        double value1 = Formatter.toDouble(attrValue, 0);
        double value2 = 2;
        if(args!=null && args.length>0)
          value2 = Formatter.toDouble(args[0], 2);
        return Formatter.formatDouble(value1*value2);
    }
}
