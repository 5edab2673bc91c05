/*
 * Returns the floating-point remainder of the numeric attribute value divided by a required
 * numeric argument, formatted through Formatter.formatDouble.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class modulus extends SingleValueNotNullFormatter implements RSBFormatter {
    public String info() {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("(value)]' ");
        sb.append("desc='Returns the modulus of the numeric attribute value divided by the specified parameter value.'>");
        sb.append("<ns prefix=Math             name=http://www.formatters.example/formatters/math />");
        sb.append("<input name='value' desc='The number to divide the attribute value by.' required='true' />");

        sb.append("<output desc='The modulus of the attribute value divided by the specified parameter.'/>");

        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        if(args.length < 1 )
            throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
        double value1 = Formatter.toDouble(attrValue, 0);
        double value2 = Formatter.toDouble(args[0], 1);
        // Java's % on doubles keeps the dividend's sign: 7.5 % 2 is 1.5, -7 % 3 is -1, and a
        // divisor of 0 produces NaN before formatting.
        return Formatter.formatDouble(value1 % value2);
    }
}
