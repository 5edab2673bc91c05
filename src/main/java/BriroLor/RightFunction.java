/*
 * Returns the last characters of the first argument's text, as RIGHT does. The count defaults to
 * 1, an error in the text argument is passed through, and a negative or unconvertible count gives
 * ErrorValue.VALUE.
 */
package BriroLor;

class RightFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }

        // A one-element holder that ValueConverter.toInt fills in; it stays 1 when the count is
        // omitted or UNDEFINED.
        int[] count = { 1 };
        if (args.length > 1 && args[1] != AbstractNode.UNDEFINED && !ValueConverter.toInt(args[1], count, flags.isRecalcOnOpen())) {
            return args[1] instanceof ErrorValue ? args[1] : ErrorValue.VALUE;
        }
        String text = ValueConverter.toText(args[0]);
        if (count[0] < 0) {
            return ErrorValue.VALUE;
        }
        // Clamping lets a count past the end return the whole text: "abc" with 5 gives n = 3 and
        // substring(0).
        int n = Math.min(count[0], text.length());
        return text.substring(text.length() - n);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "RIGHT";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 1;
    }
}
