/*
 * Evaluates the SUBSTITUTE formula, which replaces old text in a string with new text. It replaces
 * every match, or only the match whose 1-based number is given as a fourth argument.
 */
package BriroLor;

class SubstituteFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // Any error among the arguments is returned as it is before converting, the first one
        // found winning.
        for (Object arg : args) {
            if (arg instanceof ErrorValue) {
                return arg;
            }
        }
        String text = ValueConverter.toText(args[0]), old = ValueConverter.toText(args[1]), replacement = ValueConverter.toText(args[2]);
        // An empty old text would match everywhere, so the text comes back unchanged.
        if (old.length() == 0) {
            return text;
        }
        if (args.length < 4) {
            return text.replace(old, replacement);
        }
        int[] instance = new int[1];
        // A fourth argument that does not convert to an integer, or is below 1, gives #VALUE.
        if (!ValueConverter.toInt(args[3], instance, flags.isRecalcOnOpen()) || instance[0] < 1) {
            return ErrorValue.VALUE;
        }
        int at = -1;
        // Each pass searches from one past the last match, so matches may overlap: "aaa" with "aa"
        // finds 0, then 1.
        for (int i = 0; i < instance[0]; i++) {
            at = text.indexOf(old, at + 1);
            if (at < 0) {
                return text;
            }
        }
        return text.substring(0, at) + replacement + text.substring(at + old.length());
    }

    @Override
    public int getMinArgs() {
        return 3;
    }

    @Override
    public int getMaxArgs() {
        return 4;
    }

    @Override
    public String getName() {
        return "SUBSTITUTE";
    }
}
