/*
 * MIN over up to 255 arguments. Ranges are flattened through getValues(true), and the first
 * ErrorValue met is returned at once. Values that do not convert to double are skipped, and 0.0 is
 * returned when none convert.
 */
package BriroLor;

class MinFunction extends ScalarFunction {	

	@Override
	public Object evaluate(Object[] args, EvalContext2 flags) {
		double[] d = new double[1];
		double min = 0.0;
		// Lets the first converted value set min whatever its sign. For example, 7, 3, 5 sets min
		// to 7, then 3.
		boolean first = true;

		for (int i = 0; i < args.length; i++) {
			if (args[i] instanceof AreaResult) {
				Object[] ra = ((AreaResult) args[i]).getValues(true);
				for (int j = 0; j < ra.length; j++) {
					Object o = ra[j];
					if (o instanceof ErrorValue) {
						return o;
					}
					if (ValueConverter.toDouble(ra[j], d, flags.isRecalcOnOpen())
						&& (first || d[0] < min)) {
						first = false;
						min = d[0];
					}
				}
			} else if (args[i] instanceof ErrorValue) {
				return args[i];
			} else if (ValueConverter.toDouble(args[i], d, flags.isRecalcOnOpen())
				&& (first || d[0] < min)) {
				first = false;
				min = d[0];
			}
		}
		return new Double(min);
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
		return "MIN";
	}

}
