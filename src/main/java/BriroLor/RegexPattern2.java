package BriroLor;

import java.util.regex.Pattern;

/**
 * A compiled regular expression, with java.util.regex flags.
 */
class RegexPattern2 {
   private final Pattern pattern;

   RegexPattern2(String regex, int flags) {
      // Throws PatternSyntaxException for an invalid expression. flags are Pattern constants
      // combined with |.
      this.pattern = Pattern.compile(regex, flags);
   }

   public RegexMatch match(String input) {
      return new RegexMatch(input, this.pattern.matcher(input));
   }

   /** The text with every occurrence of target replaced, taken literally. */
   public static String replace(String text, String target, String replacement) {
      // No regex is involved, so "$" and "\" need no escaping here.
      return text.replace(target, replacement);
   }
}
