package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns ifgreater or ifnotgreater after comparing the value with the first argument: as numbers
 * when both are numbers, otherwise as text.
 */
public class isgreater extends SingleValueNotNullFormatter implements RSBFormatter {
	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.formatterName(this) + "(value[, ifgreater][, ifnotgreater])]' "
			+ "desc='Returns true (or ifgreater) if the attribute value is greater than the first parameter value, otherwise false (or ifnotgreater).'>"
			+ Core.STRING_NS
			+ "<input name='value' desc='The value to compare with the attribute value.' required='true' />"
			+ "<input name='ifgreater' desc='The value returned if the attribute value is greater.' default='true' />"
			+ "<input name='ifnotgreater' desc='The value returned if the attribute value is not greater.' default='false' />"
			+ "<output desc='The result of the comparison.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String value, String args[]) throws RSBException {
		if (args.length < 1) {
			throw new RSBException(Formatter.formatterName(this), "Formatter accepts single valued parameter at least.");
		}
		String ifgreater = args.length > 1 ? args[1] : "true";
		String ifnotgreater = args.length > 2 ? args[2] : "false";
		double left = Formatter.toDouble(value, Double.NaN);
		double right = Formatter.toDouble(args[0], Double.NaN);
		boolean greater;
		if (Double.isNaN(left) || Double.isNaN(right))
			greater = value.compareTo(args[0]) > 0;
		else
			greater = left > right;
		return greater ? ifgreater : ifnotgreater;
	}
}
