/*
 * Prefix minus: multiplies by -1 through ValueConverter.arithmetic, so text "5" gives -5 and
 * non-numbers give #VALUE!.
 */
package BriroLor;

class UnaryMinus extends UnaryOperatorType {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return ValueConverter.arithmetic(args[0], Double.valueOf(-1), flags, (a, b) -> a * b);
    }

    @Override
    public String getName() {
        return "-";
    }
}
