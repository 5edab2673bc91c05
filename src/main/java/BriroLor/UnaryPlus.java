/*
 * Prefix plus: returns its operand unchanged without any conversion, so text stays text.
 */
package BriroLor;

class UnaryPlus extends UnaryOperatorType {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return args[0];
    }

    @Override
    public String getName() {
        return "+";
    }
}
