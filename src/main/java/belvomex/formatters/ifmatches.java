package belvomex.formatters;

import BriroLor.Comparer;
import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class ifmatches extends SingleValueNotNullFormatter implements RSBFormatter
{
	public String info()
	{ return "<rsb:info title='[rss:attr | ifmatches(value[, ifmatch][, ifnotmatch])]' desc='If attribute value matches the first parameter, returns the second parameter, otherwise the third.'><ns prefix=String         name=http://www.belvomex.com/formatters/string /><input name='value'      desc='The value that will be compared with the attribute value.' required='true' /><input name='ifmatch'    desc='Value returned if the attribute value matches with the parameter value.' default='true'  /><input name='ifnotmatch' desc='Value returned if the attribute value does not match the parameter value.' default='false' /><output desc='The result of the match.'/></rsb:info>"; }

	/**
	 * The defaults "true" and "false" let the formatter be used as a plain boolean test. Only the
	 * pattern parameter is required.
	 */
	public String format(String value, String[] parameters) throws RSBException 
	{
		String ifMatch = "true";
		String ifNotMatch = "false";
	
		// Ensure that the required parameters have been specified
		if  (parameters.length < 1)
			throw new RSBException(Formatter.getName(this), "Formatter accepts single valued parameter at least.");
		
		// The second parameter. It indicates what the formatter returns if the attribute value matches the first parameter.
		if (parameters.length > 1)
			ifMatch = parameters[1];
		
		// The last parameter. It indicates what the formatter returns if the attribute value does not match the first parameter.
		if (parameters.length > 2)
			ifNotMatch = parameters[2];
		
		// Returns the matched result.
		if (Comparer.matches(value, parameters[0]))
			return ifMatch;
		else
			return ifNotMatch;
	}

}
