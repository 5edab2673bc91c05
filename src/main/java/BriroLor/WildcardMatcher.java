package BriroLor;

/**
 * Matches a name against a pattern where '*' stands for any run of characters and '?' for one.
 */
class WildcardMatcher {
  static boolean matches(String text, String pattern) {
    return match(text, 0, pattern, 0);
  }

  private static boolean match(String text, int t, String pattern, int p) {
    while (p < pattern.length()) {
      char c = pattern.charAt(p);
      if (c == '*') {
        // '*' tries every remaining suffix, from the empty run to the whole rest, so "a*" matches
        // "a".
        for (int i = t; i <= text.length(); i++)
          if (match(text, i, pattern, p + 1))
            return true;
        return false;
      }
      if (t >= text.length() || (c != '?' && c != text.charAt(t)))
        return false;
      t++;
      p++;
    }
    // Once the pattern is used up, the text must be used up too, so "a" does not match "ab".
    return t == text.length();
  }
}
