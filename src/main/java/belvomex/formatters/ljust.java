/*
 * Left-justifies the attribute value by appending pad characters until it reaches a requested
 * width. format reads the width from the first argument and an optional pad character from the
 * second, then returns either the padded text or the value unchanged. info supplies the descriptor
 * text.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class ljust extends SingleValueNotNullFormatter implements RSBFormatter {

    /**
     * Builds the descriptor text, taking the formatter name in the title from
     * Formatter.formatterName(this) instead of fixed text.
     */
    public String info() {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("(width[, character])]' ");
        sb.append("desc='Returns the attribute value left justified in a string of length specified by the second parameter. Padding is done using the fillchar specified by the first parameter.'>");
        sb.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");
        sb.append("<input name='width'     desc='The total width of the output string.' required='true'/>");
        sb.append("<input name='character' desc='The character used for padding, if not specified this defaults to a space.' default=' ' />");

        sb.append("<output desc='The string left justified with the required padding.  The original string is returned if the requested width is less than length of the attribute.'/>");

        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        if (args.length < 1 )
            throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter.");
        // Space is the pad character unless a second argument is given, and only the first
        // character of that argument is used.
        char someChar = ' ';
        if (args.length > 1 )
          someChar = args[1].charAt(0);
        // Formatter.toInt is given 0 as its fallback for the width argument.
        int width = Formatter.toInt(args[0], 0);
  	   if (attrValue.length() < width) {
  	     // For example "ab" with width 5 and pad "*" needs 3 pad characters and returns "ab***"; a
  	     // width at or below the value's length returns the value as is.
  	     int numTimes = width - attrValue.length();
  	     String content = "";
  	     for (int i = 0;i < numTimes;i++)
  	        content = content + someChar;
  	      return attrValue+content;
  	   }
  	   else
  	     return attrValue;
    }
}
