/*
 * ISREF: true only for an AreaResult whose isArray is false; every other value gives false. The
 * class also answers false to resolvesReferences.
 */
package BriroLor;

class IsRefFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 flags) {
        return Boolean.valueOf(args[0] instanceof AreaResult && !((AreaResult) args[0]).isArray());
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
        return "ISREF";
    }

    @Override
    public boolean resolvesReferences() {
        return false;
    }
}
