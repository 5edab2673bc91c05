/*
 * Tests whether the input contains the first argument and returns "true" or "false", or the
 * caller's replacement strings for the two outcomes.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns true(or ifcontains) if the attribute value contains the parameter value, 
 * false(or ifnotcontains) otherwise.
 * 
 *
 */
public class contains extends SingleValueNotNullFormatter implements RSBFormatter	{

	public String info()	{
		return "<rsb:info title='[rss:attr | " + Formatter.className(this)  + "(value[, ifcontains][, ifnotcontains])]' desc='Returns true(or ifcontains) if the attribute value contains the parameter value, false(or ifnotcontains) otherwise.'>"
		+ "<ns prefix=String         name=http://www.belvomex.com/formatters/string />"
		+ "<input name='value' desc='The string to find from the attribute value.' required='true' />"
		+ "<input name='ifcontains'    desc='Value returned if the attribute value contains the parameter value.' default='true'  />"
		+ "<input name='ifnotcontains' desc='Value returned if the attribute value does not contains the parameter value.' default='false' />"
		+ "<output desc='The string true/false or ifcontains/ifnotcontains as described.'/>"
		+ "</rsb:info>";
	}

	@Override
	public
	String format(String input, String[] arg) throws RSBException {
		// Defaults used when the second and third arguments are not given.
		String ifcontains = "true";
		String ifnotcontains = "false";

		// The search string itself is required.
		if (arg.length < 1)
			throw new RSBException(Formatter.className(this), "Formatter accepts single valued parameter at least.");

		// Each optional argument overrides its default only when it is present.
		if (arg.length > 1)
			ifcontains = arg[1];

		if (arg.length > 2)
			ifnotcontains = arg[2];


		// An empty search string is found at index 0, so it always selects ifcontains; for input
		// "abc" with arguments "x", "yes", "no" the result is "no".
		return (input.indexOf(arg[0]) < 0)?ifnotcontains:ifcontains;
	}

}
