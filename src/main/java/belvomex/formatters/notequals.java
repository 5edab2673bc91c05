/*
 * Compares the attribute value with the first argument using exact, case-sensitive String.equals
 * and returns one of two result strings. An optional second argument replaces the default "true"
 * and an optional third replaces the default "false".
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class notequals extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        return  "<rsb:info title='[rss:attr | notequals(value[, equals][, notequals])]' "+
                "desc='Compares the attribute value with the first parameter value returns "+
                "true (or equals) if they are not equal and false (or notequals) if they are.'>" +
                "<ns prefix=String         name=http://www.formatters.example/formatters/string />" +
                "<input name='value' desc='The string to compare with the attribute value.' required='true' />"+
                "<input name='equals' desc='The value returned if attribute value does not equal the value represented by the first parameter.' default= 'true' />"+
                "<input name='notequals'    desc='The value returned if attribute value equals the value represented by the first parameter.' default= 'false' />"+
                "<output desc='The string true/false or equals/notequals as described.'/>" +
                "</rsb:info>";
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        if (args.length < 1 )
            throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
        // eq is returned when the values differ and notEq when they are equal.
        String eq = "true";
        String notEq = "false";
        if (args != null && args.length>1)
          eq = args[1];
        if (args != null && args.length>2)
          notEq = args[2];
        // Attribute "a" with arguments a, yes, no returns "no", while attribute "b" returns "yes";
        // with only the first argument those become "false" and "true".
        if (attrValue.equals(args[0]))
          return notEq;
        else
          return eq;
    }
}
