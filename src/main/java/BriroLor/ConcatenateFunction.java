/*
 * CONCATENATE: joins the text form of 1 to 255 arguments in order.
 */
package BriroLor;

class ConcatenateFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        StringBuilder sb = new StringBuilder();
        for (Object arg : args) {
            // The first error argument is returned as is, and the text built so far is dropped.
            if (arg instanceof ErrorValue) {
                return arg;
            }
            sb.append(ValueConverter.toText(arg));
        }
        return sb.toString();
    }

    @Override
    public int getMinArgs() {
        return 1;
    }

    @Override
    public int getMaxArgs() {
        return 255;
    }

    @Override
    public String getName() {
        return "CONCATENATE";
    }
}
