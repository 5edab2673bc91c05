/*
 * Accepts a data connection and does nothing with it.
 */
package BriroLor;

public class EmptyHandler
{
	public void handle(DataConnection conn)
	{

	}
}
