/*
 * Holds three settings: an enabled flag that starts true, a dirty flag that starts false, and a
 * return type, VALUE (0) or REFERENCE (1), that starts as VALUE.
 */
package BriroLor;

class StateFlags
{
	private boolean enabled = true;
	private boolean dirty = false;
	private int returnType = VALUE;

	static final int VALUE = 0;
	static final int REFERENCE = 1;


	public StateFlags()
	{
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}


	public boolean isDirty()
	{
		return dirty;
	}


	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}


	public int getReturnType()
	{
		return returnType;
	}


	public void setReturnType(int returnType)
	{
		this.returnType = returnType;
	}


	/**
	 * Operands that an operator takes as references are not read as values.
	 */
	public void setArgumentType(int argumentType)
	{
		// Any argument type other than REFERENCE, including unknown codes, sets enabled to true.
		this.enabled = argumentType != REFERENCE;
	}
}
