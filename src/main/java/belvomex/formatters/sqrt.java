package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sqrt extends SingleValueNotNullFormatter implements RSBFormatter {

	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.nameOf(this) + "()]' desc='Returns the square root of the numeric attribute value.'>" +
				"<ns prefix=Math             name=http://www.belvomex.com/formatters/math />" +
				"<output desc='The square root of the attribute value.'/>" +
				"</rsb:info>";
	}
	
	@Override
	public String format(String text, String[] args) throws RSBException {
		// Math.sqrt of a negative value is NaN, which is handed to toText unchanged; 9 gives 3.0.
		return Formatter.toText( Math.sqrt(Formatter.toDouble(text, 0.0)) );
	}
	
}
