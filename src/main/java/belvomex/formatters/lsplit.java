/*
 * Splits the attribute value on a delimiter and returns one token chosen by a 1-based index,
 * counting from the left for positive indexes and from the right for negative ones. An index of 0,
 * an empty attribute value or any index outside the token range yields an empty string.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class lsplit extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("(delimiter, index)]' ");
        sb.append("desc='Splits the string represented by the attribute value, using the first parameter as a delimiter, into tokens, and returns the token at the index specified by the second parameter, counting from the left.'>");
        sb.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");
        sb.append("<input name='delimiter' desc='The string used as a separator for splitting the string into tokens.' required='true' />");
        sb.append("<input name='index' desc='The index of the token requested, where the first token is at index 1.' required='true' />");

        sb.append("<output desc='The requested token.'/>");

        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        if (args.length < 2)
            throw new RSBException(Formatter.formatterName(this), "Not enough arguments.");
        // Formatter.toInt is given 1 as its fallback for the index argument.
        int index = Formatter.toInt(args[1], 1);
  	   if(index == 0 || Formatter.isEmpty(attrValue))
  	           return "";
       // An empty delimiter is replaced by a single space before splitting.
       String[] toks = Formatter.splitString(attrValue, false, (Formatter.isEmpty(args[0])?" ":args[0]));
       int count = toks.length;
       // With tokens a, b, c: index 2 becomes slot 1 and returns b; index -1 becomes 3 - 1 = 2 and
       // returns c; index -4 gives -1 and falls through to the empty result.
       if(index >=1 && index <= count)
           index--;
       else if(index<0 && (count+index) >= 0)    
    	   index= count+index;
       else
    	   return "";
       
       return toks[index];
    }
}
