/*
 * Defines an operator named by a comma whose flags value is zero.
 */
package BriroLor;

class CommaSeparator extends Operator {
	@Override
	public String getName() {
		return ",";
	}
	@Override
	public int getFlags() {
		return 0;
	}
}
