/*
 * Evaluates SUBTOTAL: the first argument picks one of eleven aggregates, which then runs on the
 * remaining arguments.
 */
package BriroLor;

import java.util.Arrays;

class SubtotalFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        int[] kind = new int[1];
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        if (!ValueConverter.toInt(args[0], kind, flags.isRecalcOnOpen())) {
            return ErrorValue.VALUE;
        }
        // 101 to 111 leave out hidden rows, which this model does not have.
        int k = kind[0] > 100 ? kind[0] - 100 : kind[0];
        // Codes 101 to 111 map onto 1 to 11, so 105 acts as 5 and picks MIN; codes outside both
        // ranges give #VALUE.
        if (k < 1 || k > 11) {
            return ErrorValue.VALUE;
        }
        Object[] refs = Arrays.copyOfRange(args, 1, args.length);
        // Codes 7 and 8 take the square root of the variance, passing 1 for code 7 and 0 for code
        // 8; a non-Double result such as an error passes through.
        if (k == 7 || k == 8) {
            Object v = VarFunction.variance(refs, flags, k == 7 ? 1 : 0);
            return v instanceof Double ? (Object) Double.valueOf(Math.sqrt((Double) v)) : v;
        }
        // The table is indexed by code minus one; slots 7 and 8 are null because those codes
        // return above.
        ScalarFunction[] functions = { FunctionRegistry.averageFunction, FunctionRegistry.countFunction, FunctionRegistry.countAFunction,
                FunctionRegistry.maxFunction, FunctionRegistry.minFunction, FunctionRegistry.productFunction, null, null,
                FunctionRegistry.sumFunction, FunctionRegistry.varFunction, FunctionRegistry.varPFunction };
        return functions[k - 1].evaluate(refs, flags);
    }

    @Override
    public int getMinArgs() {
        return 2;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public String getName() {
        return "SUBTOTAL";
    }
}
