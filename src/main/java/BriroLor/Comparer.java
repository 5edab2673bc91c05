package BriroLor;

/**
 * Matches a value against a pattern where '*' stands for any run of characters and '?' for any
 * one character; other characters must be equal, case included.
 */
public class Comparer {

    public static boolean matches(String value, String pattern) {
        if (value == null || pattern == null)
            return value == pattern;
        // starAt is the last '*' seen, and resumeAt is where that star's match ends in value.
        int v = 0, p = 0, starAt = -1, resumeAt = 0;
        while (v < value.length()) {
            if (p < pattern.length() && (pattern.charAt(p) == '?' || pattern.charAt(p) == value.charAt(v))) {
                v++;
                p++;
            } else if (p < pattern.length() && pattern.charAt(p) == '*') {
                starAt = p++;
                resumeAt = v;
            } else if (starAt >= 0) {
                // let the last '*' take one more character and try again
                p = starAt + 1;
                v = ++resumeAt;
            } else {
                return false;
            }
        }
        // Trailing stars match the empty rest, so "ab*" matches "ab".
        while (p < pattern.length() && pattern.charAt(p) == '*')
            p++;
        return p == pattern.length();
    }
}
