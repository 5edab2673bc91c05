/*
 * Implements the one-argument spreadsheet function ACOS. The argument is converted to a double and
 * passed to Math.acos, and a #VALUE! error is returned when the conversion fails.
 */
package BriroLor;

class AcosFunction extends ScalarFunction {
    AcosFunction() {
    }

    @Override
    public Object evaluate(Object[] args, EvalContext2 opts) {
        double[] d = new double[1];
        if (ValueConverter.toDouble(args[0], d, opts.isRecalcOnOpen())) {
            // Math.acos returns NaN outside -1..1, which fromDouble turns into #NUM!.
            return ValueConverter.fromDouble(Math.acos(d[0]));
        }
        return ErrorValue.VALUE;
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
        return "ACOS";
    }
}
