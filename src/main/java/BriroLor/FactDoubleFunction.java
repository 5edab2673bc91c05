package BriroLor;

class FactDoubleFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return number(args[0], flags, x -> {
            double product = x < 0 ? Double.NaN : 1;
            for (double n = Math.floor(x); n > 1; n -= 2) {
                product *= n;
            }
            return product;
        });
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
        return "FACTDOUBLE";
    }
}
