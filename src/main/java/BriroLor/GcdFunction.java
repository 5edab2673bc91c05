/*
 * Folds the integer values of up to 255 arguments into one result through Randoms.gcd, starting
 * from 0. The values inside area arguments are included.
 */
package BriroLor;

class GcdFunction extends ScalarFunction {
	@Override
	public boolean acceptsArgument(int ordinal) {
		return (ordinal > 0);
	}

	@Override
	public Object evaluate(Object[] args, EvalContext2 flags) {
		int[] val = new int[1];
		int gcd = 0;
		for (int i=0; i<args.length; i++) {
			if (args[i] instanceof AreaResult) {
				Object[] values = ((AreaResult)args[i]).getValues(true);
				for (int j=0; j<values.length; j++) {
					// The first error value met, whether inside an area or as a plain argument,
					// stops the scan and becomes the result.
					if (values[j] instanceof ErrorValue)
						return values[j];
					if (!ValueConverter.toInt(values[j], val, flags.isRecalcOnOpen()))
						return ErrorValue.VALUE;
					gcd = Randoms.gcd(val[0], gcd);
				}
			}
			else {
				if (args[i] instanceof ErrorValue)
					return args[i];
				if (!ValueConverter.toInt(args[i], val, flags.isRecalcOnOpen()))
					return ErrorValue.VALUE;
				gcd = Randoms.gcd(val[0], gcd);
			}
		}
		return new Integer(gcd);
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
		return "GCD";
	}
}
