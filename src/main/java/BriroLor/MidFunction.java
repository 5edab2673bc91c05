/*
 * Computes MID(text, start, count): it returns up to count characters from the 1-based start. An
 * error in the text is passed through, and a start below 1 or a negative count gives
 * ErrorValue.VALUE.
 */
package BriroLor;

class MidFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }

        int[] start = new int[1];
        int[] count = new int[1];
        if (!ValueConverter.toInt(args[1], start, flags.isRecalcOnOpen()) || !ValueConverter.toInt(args[2], count, flags.isRecalcOnOpen())
                || start[0] < 1 || count[0] < 0) {
            return ErrorValue.VALUE;
        }
        String text = ValueConverter.toText(args[0]);
        // A start past the end is clamped to the length, giving an empty string: MID("abc", 5, 2)
        // sets from to 3 and returns "".
        int from = Math.min(start[0] - 1, text.length());
        // The sum is taken in long so that a very large count cannot overflow int. For example,
        // MID("abcdef", 2, 3) takes indexes 1 to 4, which is "bcd".
        return text.substring(from, (int) Math.min((long) from + count[0], text.length()));
    }

    @Override
    public int getMinArgs() {
        return 3;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String getName() {
        return "MID";
    }
}
