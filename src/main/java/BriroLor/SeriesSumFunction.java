/*
 * Spreadsheet SERIESSUM: converts x, n and m to numbers, returning any error argument as given,
 * then adds each coefficient times x raised to n + i*m.
 */
package BriroLor;

class SeriesSumFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] v = new double[3];
        double[] d = new double[1];
        for (int i = 0; i < 3; i++) {
            if (args[i] instanceof ErrorValue) {
                return args[i];
            }
            if (!ValueConverter.toDouble(args[i], d, flags.isRecalcOnOpen())) {
                return ErrorValue.VALUE;
            }
            v[i] = d[0];
        }
        // A range supplies its coefficients in order, any other value counts as one; x=2, n=1, m=1
        // with coefficients 1,1 gives 1*2 + 1*4 = 6.
        Object[] coefficients = args[3] instanceof AreaResult ? ((AreaResult) args[3]).getValues(false) : new Object[] { args[3] };
        double sum = 0;
        for (int i = 0; i < coefficients.length; i++) {
            // Any non-numeric coefficient makes the result an error, the coefficient's own error
            // when it is one.
            if (!(coefficients[i] instanceof Number)) {
                return coefficients[i] instanceof ErrorValue ? coefficients[i] : ErrorValue.VALUE;
            }
            sum += ((Number) coefficients[i]).doubleValue() * Math.pow(v[0], v[1] + i * v[2]);
        }
        return ValueConverter.fromDouble(sum);
    }

    @Override
    public int getMinArgs() {
        return 4;
    }

    @Override
    public int getMaxArgs() {
        return 4;
    }

    @Override
    public String getName() {
        return "SERIESSUM";
    }
}
