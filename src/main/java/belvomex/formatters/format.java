package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class format extends function implements RSBFormatter {

	public format() {
	}

	public String info() {

		return "<rsb:info title='FORMAT(value, format)' "
				+ "desc='Returns a value formatted with the specified "
				+ "format.'>"
				+ "<ns prefix=SqlString         name=http://www.vendor.example/formatters/string />"
				+ "<input name='value' desc='String to format.' req='true' />"
				+ "<input name='format' "
				+ "desc='The standard date for numeric format string.' req='true'/>"
				+ "<output desc='The formatted string.'/>" + "</rsb:info>";
	}

	/**
	 * This is where the actions defined by this function are performed.
	 *
	 * @param value
	 *            Values supplied within the parentheses which demand the
	 *            formatting, seperated by commas: the value and the format
	 *
	 * @return The result of the function within the parens.
	 **/
	@Override
	public String format(String value[]) throws RSBException {

		// Exactly two arguments are required.
		if (value != null && value.length == 2) {
			String inputValue = value[0];
			String format = value[1];

			// The value is first tried as a date; a value that reads as both, such as a bare
			// number, may be formatted as a date.
			try {
				// Try to format the value as a date first
				Parser dateParser = Parser.parse(inputValue);
				return dateParser.format(format);
			} catch (Exception ex) {
				// Not a date; try it as a number
			}

			try {
				// Parsing uses the default locale, so separators depend on it, and it stops at the
				// first character it cannot read.
				Number number = NumberFormat.getNumberInstance().parse(
						inputValue);				
				DecimalFormat formatter = new
						DecimalFormat(format);
				return formatter.format(number);
			}
			catch(Exception ex) {
				// Neither a date nor a number; return the value unchanged
			}

			// When neither date nor number formatting succeeds, the input is returned unchanged
			// with no error.
			return inputValue;
		} else {
			throw new RSBException(Formatter.formatterName(this),
					"Formatter accepts 2 valued parameter.");
		}
	}
}
