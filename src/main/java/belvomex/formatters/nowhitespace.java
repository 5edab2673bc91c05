/*
 * Removes whitespace from the attribute value and ignores any arguments.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class nowhitespace extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        return  "<rsb:info title='[rss:attr | nowhitespace() ]' desc='Removes the whitespace from the string represented by the atttribute value.'>" +
                "<ns prefix=String         name=http://www.formatters.example/formatters/string />"+
                "<output desc='The string without the space.'/>" +
                "</rsb:info>";
    }

    /**
     * With default flags \s matches only ASCII space, tab, newline, vertical tab, form feed and
     * carriage return, so non-breaking spaces stay.
     */
    static final String whitespacePattern = "\\s+";
    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        // Each run is removed entirely, so "a b\t\tc" becomes "abc".
        return attrValue.replaceAll(whitespacePattern, "");
    }
}
