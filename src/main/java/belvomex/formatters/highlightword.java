/*
 * Wraps each whole-word, case-insensitive match of the keyword argument in a span with a yellow
 * background. An empty keyword returns the value unchanged.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.util.regex.Matcher;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/** Highlights occurrences of a keyword for easier viewing. */
public class highlightword extends SingleValueNotNullFormatter implements RSBFormatter 
{
	
	public String info()
	{
	  return "<rsb:info title='[rss:attr | " +  Formatter.getName(this) + "(keyword)]' desc='Highlights occurences of the specified keyword for easier viewing.'>" +
	         "<ns prefix=HTML             name=http://www.belvomex.com/formatters/html />"+
	         "<input name='keyword' desc='The keyword to highlight.' required='true'/>" +
	         "<output desc='The highlighted HTML string.' />" +  
	         "</rsb:info>";
	}
		
	public String format(String value, String[] parameters) throws RSBException 
	{
	        // At least one parameter is required, and only the first is used.
	        if  (parameters.length < 1) throw new RSBException(Formatter.getName(this), "Formatter accepts single valued parameter.");
		
		if (Formatter.isEmpty(parameters[0])) return value;
		
		String replaceText = "<span style='background-color:#FFFF00'>" + parameters[0] + "</span>";
		// The keyword is regex-escaped and the replacement is quoted, so characters such as . or $
		// match and insert literally. The span holds the keyword as given, so with keyword "java"
		// the text "Java" is replaced by "java".
		return value.replaceAll("\\b(?i)" + Formatter.escapeRegex(parameters[0]) +"\\b", Matcher.quoteReplacement(replaceText));
	}
}
