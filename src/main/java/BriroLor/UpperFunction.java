/*
 * UPPER: converts its one argument with ValueConverter.toText and upper-cases it; an error
 * argument is returned unchanged.
 */
package BriroLor;

class UpperFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        if (args[0] instanceof ErrorValue) {
            return args[0];
        }
        // Numbers and booleans are converted first, so TRUE gives "TRUE" and 2.0 gives "2".
        return ValueConverter.toText(args[0]).toUpperCase();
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
        return "UPPER";
    }
}
