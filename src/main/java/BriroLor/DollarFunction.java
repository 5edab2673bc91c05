package BriroLor;

class DollarFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        double[] value = new double[1];
        int[] decimals = { 2 };
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        if (!ValueConverter.toDouble(args[0], value, flags.isRecalcOnOpen())
                || (args.length > 1 && args[1] != AbstractNode.UNDEFINED && !ValueConverter.toInt(args[1], decimals, flags.isRecalcOnOpen()))) {
            return ErrorValue.VALUE;
        }
        String text = "$" + FixedFunction.format(Math.abs(value[0]), decimals[0], true);
        return value[0] < 0 ? "(" + text + ")" : text;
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
        return "DOLLAR";
    }

    @Override
    public boolean acceptsArgument(int index) {
        return index == 1;
    }
}
