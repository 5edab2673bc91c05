/*
 * Computes SUMPRODUCT. It multiplies the values at the same position across one to thirty areas of
 * equal shape, then sums those products.
 */
package BriroLor;

class SumProductFunction extends ScalarFunction {
    @Override
    public Object evaluate(Object[] args, EvalContext2 ef) {
        double[] arr = null;
        double[] tmp = new double[1];
        AreaResult ar0 = null;
        // Any argument that is not an area returns ErrorValue.VALUE. So does any area whose row or
        // column count differs from the first area's.
        for (int i=0; i<args.length; i++) {
            if (!(args[i] instanceof AreaResult)) {
                return ErrorValue.VALUE;
            }
            AreaResult ar1 = (AreaResult)args[i];
            Object[] ob = ar1.getValues(false);
            if (i==0) {
                // Products start at 1.0, so the first area's values are copied in by the
                // multiplication below.
                arr = new double[ob.length];
                for (int j=0; j<arr.length; j++) {
                    arr[j]=1.0;
                }
                ar0=ar1;
            }
            else if (ar1.getRowCount()!=ar0.getRowCount() || ar1.getColumnCount()!=ar0.getColumnCount()) {
                return ErrorValue.VALUE;
            }
            // A value that does not convert to a number sets that position to zero. For example,
            // areas {2,"x"} and {3,4} give 2*3 + 0*4 = 6.
            for (int j=0; j<ob.length; j++) {
                if (ValueConverter.toDouble(ob[j],tmp,ef.isRecalcOnOpen())) {
                    arr[j]*=tmp[0];
                }
                else {
                    arr[j]=0;
                }
            }
        }
        double sum = 0;
        for (int i=0; i<arr.length; i++) {
            sum+=arr[i];
        }
        return ValueConverter.fromDouble(sum);
    }

    @Override
    public int getMinArgs() {return 1;}

    @Override
    public int getMaxArgs() {return 30;}

    @Override
    public boolean acceptsArgument(int x) {return x>0;}

    @Override
    public String getName () {
        return "SUMPRODUCT";
    }

    @Override
    public boolean isVolatile() {return false;}
}
