/*
 * Tests strings against a pattern under a comparison operator, optionally ignoring case. For
 * operator codes 0 to 2 the constructor compiles the pattern to a regular expression when it holds
 * a wildcard. matches applies the operator to the full-match result when a regular expression
 * exists, and otherwise to the compareTo result of text against pattern. indexOf searches with the
 * same compiled form, or literally when there is none.
 */
package BriroLor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class WildcardCriterion implements MatchCriterion {
   private ComparisonOperator operator;
   private String pattern;
   private Pattern compiled;
   private boolean anchored;
   private boolean ignoreCase;

   public WildcardCriterion(ComparisonOperator operator, String pattern, boolean ignoreCase, boolean anchored) {
      this.operator = operator;
      this.ignoreCase = ignoreCase;
      // The pattern is lowercased once here and each text in matches and indexOf, so case is
      // ignored by comparing lowercase forms.
      if(ignoreCase) {
         pattern = pattern.toLowerCase();
      }

      this.pattern = pattern;
      this.anchored = anchored;
      // Cases 0 to 2 fall through to an empty default; any other operator leaves compiled null and
      // therefore compares with compareTo.
      switch(operator.getCode()) {
      case 0:
      case 1:
      case 2:
         this.compiled = this.buildPattern();
      default:
      }
   }

   // Translates the wildcards '*' and '?' (with '~' as escape) into a regular expression;
   // returns null when the pattern holds no wildcard.
   private Pattern buildPattern() {
      StringBuffer regex = new StringBuffer();
      if(this.anchored) {
         regex.append("^");
      }

      boolean hasWildcard = false;

      for(int index = 0; index < this.pattern.length(); ++index) {
         char ch = this.pattern.charAt(index);
         switch(ch) {
         // Regex metacharacters are escaped so they match literally: "a.b" becomes "a\.b".
         case '$':
         case '(':
         case ')':
         case '+':
         case '.':
         case '/':
         case '[':
         case '\\':
         case ']':
         case '^':
         case '{':
         case '|':
         case '}':
            regex.append("\\").append(ch);
            break;
         // '*' and '?' become ".*" and ".", which with DOTALL also match line breaks; "a*b?"
         // compiles to "a.*b.".
         case '*':
            hasWildcard = true;
            regex.append(".*");
            break;
         case '?':
            hasWildcard = true;
            regex.append('.');
            break;
         case '~':
            // "~*" and "~?" give a literal star or question mark and still count as wildcards, so
            // the pattern compiles; '~' before any other character, or at the end, stays a literal
            // '~' and the next character is handled normally.
            if(index + 1 < this.pattern.length()) {
               char next = this.pattern.charAt(index + 1);
               switch(next) {
               case '*':
               case '?':
                  hasWildcard = true;
                  regex.append("\\").append(next);
                  ++index;
                  continue;
               default:
                  regex.append("~");
                  continue;
               }
            }

            regex.append("~");
            break;
         default:
            regex.append(ch);
         }
      }

      if(hasWildcard) {
         return Pattern.compile(regex.toString(), Pattern.DOTALL);
      } else {
         return null;
      }
   }

   public boolean matches(Object value) {
      // A null value equals an empty pattern under operators 0 and 1 and matches under no other
      // operator.
      if(value == null) {
         switch(this.operator.getCode()) {
         case 0:
         case 1:
            return this.pattern.length() == 0;
         default:
            return false;
         }
      } else if(!(value instanceof String)) {
         return false;
      } else {
         String text = (String)value;
         if(this.ignoreCase) {
            text = text.toLowerCase();
         }

         // When both are empty, operators 0 and 2 match, 1 does not, and all others give false.
         if(text.length() == 0 && this.pattern.length() == 0) {
            switch(this.operator.getCode()) {
            case 0:
               return true;
            case 1:
               return false;
            case 2:
               return true;
            default:
               return false;
            }
         } else {
            // The compiled path needs the whole text to match; the literal path hands the
            // compareTo result, e.g. 1 for "abd" against "abc", to the operator.
            return this.compiled != null?this.operator.test(this.compiled.matcher(text).matches()):this.operator.test(text.compareTo(this.pattern));
         }
      }
   }

   public int indexOf(String text, int start) {
      // Null or empty text, or a start outside [0, length), yields -1.
      if(!ValueConverter.isNullOrEmpty(text) && start >= 0 && start < text.length()) {
         if(this.ignoreCase) {
            text = text.toLowerCase();
         }

         if(this.compiled == null) {
            return text.indexOf(this.pattern, start);
         } else {
            // Searches the suffix from start and shifts the hit back: text "xxab", start 1 and
            // pattern "a?" search "xab", find 1 and return 2. An anchored pattern can therefore
            // match only at start.
            String rest = text.substring(start);
            Matcher matcher = this.compiled.matcher(rest);
            return !matcher.find()?-1:matcher.start() + start;
         }
      } else {
         return -1;
      }
   }
}
