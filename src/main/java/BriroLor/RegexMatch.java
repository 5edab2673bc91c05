package BriroLor;

import java.util.regex.Matcher;

/**
 * The matches of a pattern in one input text.
 */
class RegexMatch {
   private Matcher matcher;

   /**
    * The input is not kept; the matcher already holds it.
    */
   RegexMatch(String input, Matcher matcher) {
      this.matcher = matcher;
   }

   /**
    * Finds the first match, starting again from the beginning of the input.
    */
   public boolean find() {
      this.matcher.reset();
      return this.matcher.find();
   }

   /**
    * Continues after the previous match and returns false once none remain.
    */
   public boolean findNext() {
      return this.matcher.find();
   }

   /**
    * Whether the whole input matches.
    */
   public boolean matched() {
      return this.matcher.matches();
   }

   /**
    * A group that took no part in the match gives "".
    */
   public String group(int index) {
      String text = this.matcher.group(index);
      return text == null ? "" : text;
   }

   /**
    * The input with the current match replaced; "$n" in the replacement stands for group n.
    */
   public String replace(String replacement) {
      // Needs a successful find first, or the matcher throws IllegalStateException. Only the
      // current match is replaced.
      StringBuffer result = new StringBuffer();
      this.matcher.appendReplacement(result, replacement);
      this.matcher.appendTail(result);
      return result.toString();
   }
}
