package belvomex.formatters;

import BriroLor.Formatter;

/**
 * Splits an expression into operand and operator tokens, one per call to nextToken, keeping its
 * place between calls.
 */
class ExpressionTokenizer {
    public static final int TYPE_NONE = -1;
    public static final int TYPE_OPERATOR = 1;
    public static final int TYPE_OPERAND = 2;
    private String expression;
    private int    position;
    private int     tokenType;
    public ExpressionTokenizer(String expression) {
        this.expression = expression;
        this.position = 0;
        this.tokenType = TYPE_NONE;
    }
    /**
     * Returns the next token, or an empty string once the end is reached; a null or empty
     * expression is returned as it stands, so callers must check for both.
     */
    public String nextToken() throws CodedException {
        // Case 1: expression is null or empty
        if (Formatter.isNullOrEmpty(expression)) {
            return expression;
        }
        // The type is cleared on every call, so getTokenType describes only the token just
        // returned.
        tokenType = TYPE_NONE;
        StringBuffer token = new StringBuffer();
        while(position < expression.length()) {
            char ch = expression.charAt(position);
            //  Case 2: Skip empty spaces
            if (Character.isSpaceChar(ch)) {
                position++;
                continue;
            } else if (Character.isDigit(ch) || ch == '.' || ch == '@') {
                // Case 3: Expecting an operand
                //   a) Fill token if digit or . found.
                if (tokenType == TYPE_NONE) {
                    tokenType = TYPE_OPERAND;
                }
                // A digit reached while an operator is pending ends the token without advancing,
                // so the digit starts the next call.
                if (tokenType == TYPE_OPERAND) {
                    // Handle the case of .1234 which is 0.1234
                    //  NOTE:   This also accepts 1.2.3.4 or 
                    //          1.2.3.4.i9
                    if (ch == '.' && token.length() == 0) {
                        token.append('0');
                    }
                    token.append(ch);
                } else if (tokenType == TYPE_OPERATOR) {
                    // Format example: 1+2
                    // Return '+', then digit
                    // is fetched when position is moved
                    return token.toString();
                }
            } else if (Character.isLetter(ch)) {
                // Case 4: Expecting operand
                //   a) check for reserved words at the beginning of a word
                //   b) continue to accept word
                if (tokenType == TYPE_NONE) {
                    tokenType = TYPE_OPERAND;
                }
                // The reserved words are checked only at the start of a token, so "xtrue" stays
                // one word while "true" becomes "1".
                if (token.length() > 0) {
                    // Continue appending words
                    token.append(ch);
                } else {
                    // Check for reserved words
                    if (matchWord("true")) {
                        return "1";
                    } else if(matchWord("false")) {
                        return "0";
                    } else {
                        token.append(ch);
                    }
                }
            } else {
                // Case 5: Expecting operator
                //   a) If already in operand, return
                //      operand and operator is retrieved
                //      on the next iteration
                if (tokenType == TYPE_NONE) {
                    tokenType = TYPE_OPERATOR;
                }
                // Operators always advance past themselves before returning, unlike operands,
                // which stop on the character after them.
                if (tokenType == TYPE_OPERATOR) {
                    token.append(ch);
                    switch (ch) {
                        case '+':
                        case '-':
                        case '/':
                        case '%':
                        case '^':
                        case '~':
                        case '(':
                        case ')':
                            // All these operators, whether at begining
                            // of an expression or in middle
                            // we will stop reading here.
                            // No expected compound operators
                            break;
                        case '=':
                            // This is not proper syntax
                            // The proper syntax is ==
                            if (!matchSecond(token, '=')) {
                                // The code is the 1-based column of the '=', which expr uses to
                                // place its caret.
                                throw new CodedException(position + 1, "Unknown operator.");
                            }
                            break;
                        case '!':
                            // Either Unary (!true) or Binary (1!=2)
                            matchSecond(token, '=');
                            break;
                        case '*':
                            // Either ** or *
                            matchSecond(token, '*');
                            break;
                        case '|':
                            // Either || or |
                            matchSecond(token, '|');
                            break;
                        case '&':
                            // Either && or &
                            matchSecond(token, '&');
                            break;
                        case '>':
                            // Either >= or >
                            matchSecond(token, '=');
                            break;
                        case '<':
                            // Either <= or <
                            matchSecond(token, '=');
                            break;
                    }
                    // Move to next position
                    position++;
                    // Operator is picked up
                    return token.toString();
                } else if (tokenType == TYPE_OPERAND) {
                    // Format example: 1+2
                    // Return '1', then '+' is fetched
                    // when position is moved
                    // After that, real value is also fetched.
                    return token.toString();
                }
            }
            // Move to next position
            position++;
        }
        // Return what was picked up
        return token.toString();
    }
    /**
     * Only the position is reset; the token type stays until the next call.
     */
    public void reset() {
        position = 0;
    }
    public int getPosition() {
        return position;
    }
    public int getTokenType() {
        return tokenType;
    }

    /**
     * Compares ignoring case and moves the position past the word only on a match; near the end of
     * the expression it returns false.
     */
    private boolean matchWord(String word) {
        int length = word.length();
        if (expression.length() >= position + length) {
            String val = expression.substring(position, position + length);
            if (val.toLowerCase().equals(word.toLowerCase())) {
                // MOVE POSITION BEYOND THE WORD
                position += length;
                return true;
            }
        }
        return false;
    }
    /**
     * Consumes the next character only when it equals c2, leaving position on that second
     * character so the caller's single increment moves past both.
     */
    private boolean matchSecond(StringBuffer token, char c2) {
        if (position + 1 < expression.length()) {
            if (expression.charAt(position + 1) == c2) {
                token.append(c2);
                position++;
                return true;
            }
        }
        return false;
    }
    /**
     * Prints each token until an empty or null token, or prints the error described by the
     * Formatter.
     */
    public static void printTokens(String expression) {
        ExpressionTokenizer tokenizer
            = new ExpressionTokenizer(expression);
        String token = "";
        try {
            while (!Formatter.isNullOrEmpty(
                    token = tokenizer.nextToken())) {
                System.out.println(token);
            }
        } catch(CodedException ex) {
            System.out.println(
                Formatter.describe(ex));
        }
    }        
}
