/*
 * Cuts formula text into tokens one at a time. nextToken skips whitespace, records where the token
 * starts in last, then picks a branch by the first character; references and names go through
 * readName. pushBack sets pos back to last so a parser can look at a token and return it. Only the
 * most recent token can be returned this way, since last is overwritten on every call.
 */
package BriroLor;

/**
 * Splits formula text into tokens: parentheses, braces and separators, text in double quotes,
 * numbers, operators, error literals, and names or references (a sheet name in single quotes
 * and a range with ':' stay in one token). A leading '=' is skipped.
 */
class FormulaTokenizer {
    private final String text;
    private int pos;
    private int last;

    public FormulaTokenizer(String formula) {
        this.text = formula;
        this.pos = formula.startsWith("=") ? 1 : 0;
    }

    public int position() {
        return pos;
    }

    /** Goes back to the start of the last token read. */
    public void pushBack() {
        pos = last;
    }

    public String nextToken() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
        // last is set after the whitespace, so pushBack lands on the token itself; at the end of
        // the text it equals the length and null is returned.
        last = pos;
        if (pos >= text.length()) {
            return null;
        }
        char c = text.charAt(pos);
        int start = pos++;
        // Single-character tokens; '=' here is a comparison, since the constructor drops only a
        // leading '='.
        if ("(){},;+-*/^&=%".indexOf(c) >= 0) {
            return String.valueOf(c);
        }
        if (c == '<' || c == '>') {
            // Joins '<=', '>=' and '<>'; "><" is not joined and comes out as '>' then '<'.
            if (pos < text.length() && (text.charAt(pos) == '=' || (c == '<' && text.charAt(pos) == '>'))) {
                pos++;
            }
            return text.substring(start, pos);
        }
        if (c == '"') {
            // A doubled quote is an escaped quote and does not end the string, so "a""b" stays one
            // token, quotes included; an unclosed string runs to the end of the text.
            while (pos < text.length()) {
                if (text.charAt(pos++) == '"') {
                    if (pos < text.length() && text.charAt(pos) == '"') {
                        pos++;
                    } else {
                        break;
                    }
                }
            }
            return text.substring(start, pos);
        }
        if (c == '#') {
            // Error literal: letters, digits and '/', then an optional '!' or '?', e.g. #DIV/0! or
            // #N/A.
            while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '/')) {
                pos++;
            }
            if (pos < text.length() && (text.charAt(pos) == '!' || text.charAt(pos) == '?')) {
                pos++;
            }
            return text.substring(start, pos);
        }
        // A number may start with '.' only when a digit follows, as in .5; further dots are taken
        // without any check.
        if (Character.isDigit(c) || (c == '.' && pos < text.length() && Character.isDigit(text.charAt(pos)))) {
            while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
                pos++;
            }
            // An exponent is taken only when E or e is followed by a digit or a sign, as in 1e5;
            // after a sign the digits may be missing, so "1E+" is one token.
            if (pos + 1 < text.length() && (text.charAt(pos) == 'E' || text.charAt(pos) == 'e')
                    && (Character.isDigit(text.charAt(pos + 1)) || "+-".indexOf(text.charAt(pos + 1)) >= 0)) {
                pos += 2;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            // "1:3" (whole rows) is one reference token.
            if (pos < text.length() && text.charAt(pos) == ':') {
                return readName(start);
            }
            return text.substring(start, pos);
        }
        // pos is rewound so readName scans the first character as well.
        pos = start;
        return readName(start);
    }

    private String readName(int start) {
        while (pos < text.length()) {
            char c = text.charAt(pos);
            // A quoted part such as 'My Sheet'!A1 is taken whole, and doubled quotes inside it
            // stay part of the name; an unclosed quote runs to the end of the text.
            if (c == '\'') {
                int end = text.indexOf('\'', pos + 1);
                while (end >= 0 && end + 1 < text.length() && text.charAt(end + 1) == '\'') {
                    end = text.indexOf('\'', end + 2);
                }
                pos = end < 0 ? text.length() : end + 1;
            } else if (Character.isLetterOrDigit(c) || "_.$!:\\".indexOf(c) >= 0) {
                pos++;
            } else {
                break;
            }
        }
        // A character that fits no rule, such as '@', becomes a one-character token, so every call
        // moves pos forward.
        if (pos == start) {
            pos++;
        }
        return text.substring(start, pos);
    }
}
