package BriroLor;

class Atan2Function extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        // The spreadsheet takes x first: ATAN2(x, y) is the angle of the point (x, y).
        Object r = numbers(args[0], args[1], flags, (x, y) -> x == 0 && y == 0 ? Double.NaN : Math.atan2(y, x));
        return r == ErrorValue.NUM ? ErrorValue.DIV_ZERO : r;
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
        return "ATAN2";
    }
}
