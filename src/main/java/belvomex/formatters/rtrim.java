/*
 * Provides SQL-style RTRIM by requiring exactly one argument and handing the trimming of that
 * value to a trimend formatter.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class rtrim extends function implements RSBFormatter {
	
	/**
	 * A single trimend instance is shared by every rtrim object and every call.
	 */
	private static final trimend trimmer = new trimend();
	
	public String info() {
		return "<rsb:info title='RTRIM(character_expression)' desc='Returns a character expression " +
				"after it removes trailing blanks.'>" +
				"<ns prefix=SqlString         name=http://www.belvomex.com/formatters/string />" +		
				"<input name='character_expression' desc='A character expression.' req='true'/>" +
				"<output desc='A character expression with no trailing blanks.'/></rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 1)                     { throw new RSBException(Formatter.nameOf(this), "Formatter accepts 1 valued parameter."); }
		// Passes an empty argument array, so trimend runs with no parameters of its own.
		return trimmer.format(args[0], new String[] { });
	}
	 
}
