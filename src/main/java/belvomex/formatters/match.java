/*
 * Searches the attribute value for a regular expression and returns the text of one match, or an
 * empty string when there is none. format reads the pattern, an optional zero-based match index
 * and an optional option list, turns the options into java.util.regex flags, compiles the pattern
 * on each call and then walks the matches.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class match extends SingleValueNotNullFormatter implements RSBFormatter {

    public String info() {
        StringBuilder sb = new StringBuilder();

        sb.append("<rsb:info title='[rss:attr | ").append(Formatter.formatterName(this)).append("(pattern[, index][, option])]' ");
        sb.append("desc='Searches the string represented by the attribute value for an occurence of the regular expression supplied in the pattern parameter.'>");
        sb.append("<ns prefix=String         name=http://www.formatters.example/formatters/string />");
        sb.append("<input name='pattern' desc='The regular expression pattern to match.' required='true' />");
        sb.append("<input name='index'   desc='The numbered index of the match to return.' default='0'/>");
        sb.append("<input name='option'   desc='Comma separated list of regular expression options. ");
        sb.append("Some of the options commonly used are: IgnoreCase, Multiline, Singleline, IgnorePatternWhitespace.' default='' />");

        sb.append("<output                     desc='The result of the regular expression match.'/>");

        sb.append("</rsb:info>");
        return sb.toString();
    }

    /* (non-Javadoc)
     * @see belvomex.formatters.SingleValueNotNullFormatter#format(java.lang.String, java.lang.String[])
     */
    @Override
    public String format(String attrValue, String[] args) throws RSBException {
        if (args.length < 1)
            throw new RSBException(Formatter.formatterName(this), "This formatter requires the pattern to be specified.");
        // An empty attribute value is returned as it came, and an empty pattern yields an empty
        // string.
        if (Formatter.isEmpty(attrValue)) return attrValue;
        if (Formatter.isEmpty(args[0])) return "";
        // -1 means no index was given and only the first match is wanted; a given index is passed
        // to toInt with 0 as fallback.
        int index = -1;
        if (args.length > 1)
            index = Formatter.toInt(args[1], 0);
        int flags = 0;
        if (args.length > 2) {
          // Options are found as lower-cased substrings anywhere in the list, so case and
          // separators do not matter; singleline maps to DOTALL and ignorepatternwhitespace to
          // COMMENTS.
          String options = args[2].toLowerCase();
          if (options.indexOf("singleline") >= 0)
            flags |= Pattern.DOTALL;
          if (options.indexOf("multiline") >= 0)
            flags |= Pattern.MULTILINE;
          if (options.indexOf("ignorecase") >= 0)
            flags |= Pattern.CASE_INSENSITIVE;
          if (options.indexOf("ignorepatternwhitespace") >= 0)
            flags |= Pattern.COMMENTS;
        }
        Pattern pattern;
        if (flags == 0)
          pattern = Pattern.compile(args[0]);
        else
          pattern = Pattern.compile(args[0], flags);
  	    Matcher matcher = pattern.matcher(attrValue);
  	    if (index < 0) {
  	    	boolean found = matcher.find();
  	    	if (found) return matcher.group();
  	    }
  	    else {
  	      // Matches are counted from 0, so pattern \d+ on "a1b22c333" with index 1 returns "22",
  	      // and index 3 finds no fourth match and returns "".
  	      int count = 0;
  	      while (matcher.find()) {
  	    	if (count == index) return matcher.group();
  	    	count++;
  	      }
  	    }
  	    return "";
    }
}
