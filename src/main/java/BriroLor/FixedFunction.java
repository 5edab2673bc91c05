package BriroLor;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

class FixedFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] d = new double[3];
        boolean[] noCommas = new boolean[1];
        d[1] = 2;
        for (int i = 0; i < 2 && i < args.length; i++) {
            if (args[i] instanceof ErrorValue) {
                return args[i];
            }
            if (args[i] != AbstractNode.UNDEFINED && !ValueConverter.toDouble(args[i], d, flags.isRecalcOnOpen())) {
                return ErrorValue.VALUE;
            }
            if (args[i] != AbstractNode.UNDEFINED) {
                d[2 - i] = d[0];
            }
        }
        if (args.length > 2 && !ValueConverter.toBoolean(args[2], noCommas, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        return format(d[2], (int) d[1], !noCommas[0]);
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 3;
    }

    @Override
    public String getName() {
        return "FIXED";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index > 0;
    }

    /** The number rounded to the decimals and written with them, grouped by thousands if asked. */
    static String format(double value, int decimals, boolean grouping) {
        double rounded = RoundFunction.round(value, decimals, RoundingMode.HALF_UP);
        DecimalFormat format = new DecimalFormat(grouping ? "#,##0" : "0", DecimalFormatSymbols.getInstance(Locale.US));
        format.setMinimumFractionDigits(Math.max(decimals, 0));
        format.setMaximumFractionDigits(Math.max(decimals, 0));
        return format.format(rounded);
    }
}
