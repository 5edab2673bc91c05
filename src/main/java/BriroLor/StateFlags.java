package BriroLor;

class StateFlags
{
	/**
	 * A new instance starts enabled and not dirty.
	 */
	private boolean enabled = true;
	private boolean dirty = false;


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
}
