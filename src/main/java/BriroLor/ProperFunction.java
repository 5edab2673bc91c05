/*
 * Spreadsheet PROPER function of exactly one argument: returns its text with each letter's case
 * set by whether another letter comes just before it.
 */
package BriroLor;

class ProperFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // An error argument is returned as it is, not turned into text.
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }

        // A letter after a letter is lower case, any other letter upper case.
        char[] chars = ValueConverter.toText(args[0]).toCharArray();
        for (int i = 0; i < chars.length; i++) {
            boolean afterLetter = i > 0 && Character.isLetter(chars[i - 1]);
            // Example: "o'neil 2x" becomes "O'Neil 2X", because the apostrophe and the digit are
            // not letters.
            chars[i] = afterLetter ? Character.toLowerCase(chars[i]) : Character.toUpperCase(chars[i]);
        }
        return new String(chars);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 1;
    }

    @Override
    public String getName() {
        return "PROPER";
    }
}
