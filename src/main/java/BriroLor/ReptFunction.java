/*
 * Spreadsheet REPT function: repeats the first argument's text as many times as the second
 * argument gives.
 */
package BriroLor;

class ReptFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }

        int[] count = new int[1];
        if (!ValueConverter.toInt(args[1], count, flags.isRecalcOnOpen()) || count[0] < 0) {
            // A count that cannot be converted, or one below zero, gives the count's own error if
            // it is an error, and the VALUE error otherwise.
            return args[1] instanceof ErrorValue ? args[1] : ErrorValue.VALUE;
        }
        // The product is taken as a long so a huge count cannot overflow past the check. For
        // example, "ab" repeated 20000 times is 40000 characters, which gives VALUE.
        String text = ValueConverter.toText(args[0]);
        // A cell holds at most 32767 characters.
        if ((long) text.length() * count[0] > 32767) {
            return ErrorValue.VALUE;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count[0]; i++) {
            sb.append(text);
        }
        return sb.toString();
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 2;
    }

    @Override
    public String getName() {
        return "REPT";
    }
}
