package BriroLor;

/**
 * A required argument was null.
 */
public class ArgumentNullException extends IllegalArgumentException {
	public ArgumentNullException(String parameterName) {
		super("Value cannot be null. Parameter name: " + parameterName);
	}
}
