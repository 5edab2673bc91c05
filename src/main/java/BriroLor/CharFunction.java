package BriroLor;

/**
 * 
 * Implements the <b>CHAR</b> spreadsheet function.
 * An implementation of the {@link ScalarFunction ScalarFunction} class.
 * 
 */
class CharFunction extends ScalarFunction {

	@Override
	public Object evaluate(Object arguments[], EvalContext2 flags) {
		// This one-element array is an out-parameter filled by ValueConverter.toInt.
		int integerResult[] = new int[1];
		// An error argument is passed through unchanged, before any conversion is tried.
		if (arguments[0] instanceof ErrorValue) {
			return arguments[0];
		}
		else if (!(ValueConverter.toInt(arguments[0], integerResult, flags.isRecalcOnOpen()))) {
			return ErrorValue.VALUE;
		}
		else {
			// Only codes 0 to 255 are accepted; anything else gives #VALUE!.
			if (integerResult[0] < 0 || integerResult[0] >= 256) {
				return ErrorValue.VALUE;
			}
			else {
				char resultChars[] = new char[1];
				resultChars[0] = (char) integerResult[0];
				return new String(resultChars);
			}
		}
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
		return "CHAR";
	}
}
