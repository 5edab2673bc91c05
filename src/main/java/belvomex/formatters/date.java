package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | date([outputformat][, inputformat])]: the attribute's date, or the current date and
 * time when the value is empty, in the output format (by default the SQL datetime form).
 */
public class date extends SingleValueFormatter implements RSBFormatter {
	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	public String info() {
		return "<rsb:info title='[rss:attr | " + Formatter.formatterName(this) + "([outputformat][, inputformat])]' "
			+ "desc='Formats the attribute value as a date, or the current date when the value is empty.'>"
			+ Core.DATE_NS
			+ "<input name='outputformat' desc='The format of the result.' default='" + DATETIME_FORMAT + "' />"
			+ "<input name='inputformat' desc='The format of the attribute value.' />"
			+ "<output desc='The formatted date.'/>"
			+ "</rsb:info>";
	}

	@Override
	public String format(String value, String[] args) throws RSBException {
		String outputFormat = args.length > 0 && !Formatter.isEmpty(args[0]) ? args[0] : DATETIME_FORMAT;
		String inputFormat = args.length > 1 ? args[1] : null;
		try {
			return Formatter.parseDate(value, Parser.now(), inputFormat).format(outputFormat);
		} catch (Exception e) {
			throw new RSBException(Formatter.formatterName(this), Formatter.errorMessage(e));
		}
	}
}
