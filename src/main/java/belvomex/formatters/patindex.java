/*
 * Implements a T-SQL style PATINDEX: a pattern with % at one or both ends becomes a Java regular
 * expression, the second argument is searched with it, and the 1-based start of the first match is
 * returned, or "0". Translation runs in two passes, first anchoring the side without a wildcard,
 * then escaping character by character so that only _ and bracketed classes act as wildcards.
 */
package belvomex.formatters;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class patindex extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='PATINDEX(pattern, expression)' " +
                "desc='Returns the starting position of the first occurrence of a pattern in a specified expression. Returns zero if the pattern is not found.'>"+
                "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"+
                "<input name='pattern' desc='A character expression that contains the sequence to be found. The Wildcard character % can be used only at the start or end of the expression.' req='true'/>" +
                "<input name='expression' desc='Is an expression, typically a column that is searched for the specified pattern.' req='true'/>" +
                "<output desc='The starting position of the first occurrence of a pattern in a specified expression.' xs:type='int'/>" +
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {

        // A null or empty pattern returns null rather than a position.
        if (args[0] == null || args[0].length() == 0)
          return null;

  	      String pat = args[0];
  	      boolean startStar = false;
  	      boolean endStar = false;
  	      if (pat.startsWith("%"))
  	         startStar = true;
  	      if (pat.endsWith("%"))
  	         endStar = true;
  	      //strip off the % characters
  	         String toCompileAs = null;
  	      //anchor the side of the pattern that has no wildcard
  	      if (startStar && endStar)
  	        toCompileAs = pat.substring(1, pat.length() - 1);
  	      else if (startStar && !endStar)
  	        toCompileAs = pat.substring(1) + "$";
  	      else if (!startStar && endStar)
  	        toCompileAs = "^" + pat.substring(0, pat.length() - 1);
  	      else
  	        return "0";

  	      // With % only at the start, "%ing" became "ing$"; with % only at the end, "ab%" became
  	      // "^ab"; a pattern with neither already returned "0".
  	      StringBuffer toCompileAsSB = new StringBuffer();
  	      // True between an opening [ and its closing ]; inside, only \, [ and & are escaped, so
  	      // ^, - and ranges keep their class meaning while Java's nested classes and &&
  	      // intersection are not triggered.
  	      boolean inClass = false;

  	      // A [ opens a class only when a ] appears at least two positions later; ^ at index 0 and
  	      // $ at the last index pass unescaped only when they are the anchors added above, and a %
  	      // inside the pattern is matched literally.
  	      for (int i = 0; i < toCompileAs.length(); i++) {
  	        char c = toCompileAs.charAt(i);
  	        // a closed [...] is a character class, as in T-SQL ([a-z], [^0-9], [_])
  	        if (inClass) {
  	          if (c == ']') inClass = false;
  	          else if ("\\[&".indexOf(c) >= 0) toCompileAsSB.append('\\');
  	          toCompileAsSB.append(c);
  	        }
  	        else if (c == '[' && toCompileAs.indexOf(']', i + 2) > -1) {
  	          inClass = true;
  	          toCompileAsSB.append(c);
  	        }
  	        else if (c == '_')
  	          toCompileAsSB.append(".");
  	        else if ((i == 0 && c == '^' && !startStar) || (i == toCompileAs.length() - 1 && c == '$' && !endStar))
  	          toCompileAsSB.append(c);
  	        else if ("\\.[]{}()*+?^$|".indexOf(c) >= 0)
  	          toCompileAsSB.append('\\').append(c);
  	        else
  	          toCompileAsSB.append(c);
  	      }
  	      toCompileAs = toCompileAsSB.toString();

  	      Pattern p = Pattern.compile(toCompileAs);
  	      Matcher m = p.matcher(args[1]);
  	      boolean found = m.find();
  	      // For example "%ter%" on "interesting" matches at index 2, which is returned as "3".
  	      if (found)
  	        return "" + (m.start() + 1);
  	      else
  	        return "0";
    }
}
