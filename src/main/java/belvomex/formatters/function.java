/*
 * Abstract base whose two-array format merges the actual values and the defaults into one array,
 * actual values first, and hands it to the subclass's one-array format. The constants hold
 * namespace markup for SQL formatter info.
 */
package belvomex.formatters;

import java.util.ArrayList;
import java.util.List;

import belvomex.RSBException;

public abstract class function 
{
	public static final String sqlStringNamespace = "<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />";	
	public static final String sqlDateNamespace = "<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />";
	public static final String sqlMathNamespace = "<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />";
	
	public abstract String format(String[] args) throws RSBException;
	
	public String format(String[] actual, String[] defaults) throws RSBException
	{
		List al = new ArrayList();
		
		if (actual != null && actual.length > 0)
		{
			for (String s : actual) al.add(s);			
		}
		
		// defaults must be non-null, since its length is read without a check. For example, actual
		// {a} with defaults {b} gives {a, b}.
		if (defaults.length > 0)
		{
			for (String s : defaults) al.add(s);			
		}
		
		String[] merged = (String[]) al.toArray(new String[0]);				
		return format(merged);		
	}
}
