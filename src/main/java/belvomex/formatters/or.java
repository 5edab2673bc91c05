/*
 * Returns "true" when either the attribute value or the first argument converts to true through
 * Formatter.toBoolean, and "false" otherwise.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class or  extends SingleValueNotNullFormatter implements RSBFormatter {

	 public String info() {
	        return  "<rsb:info title='[rss:attr | or(value)]' "+
	                "desc='Returns the OR of two values.  The values provided on each side must be 1/0, yes/no or true/false.'>"+
	                "<ns prefix=Math             name=http://www.formatters.example/formatters/math />"+
	                "<input name='value' desc='The boolean value to compare by.' required='true' />"+
	                "<output desc='The binary OR of the two inputs.'/>"+
	                "</rsb:info>";
	    }
	 
	 @Override
	 public String format(String attrValue, String[] args) throws RSBException {
	   if (args.length < 1)
	     throw new RSBException(Formatter.formatterName(this), "You must provide at least one parameter.");
	   try {
	     // An exception while converting the attribute is ignored, so the argument alone decides.
	     if (Formatter.toBoolean(attrValue, false))
	       return "true";
	   }
	   catch (Exception e) {}
	   try {
		 // Attribute "no" with argument "yes" returns "true"; an argument whose conversion throws
		 // gives "false".
		 if (Formatter.toBoolean(args[0], false))
	       return "true";
		 else
		   return "false";	     
	   } catch (Exception e) {
	     return "false";
	   }
	 }
	 
}
