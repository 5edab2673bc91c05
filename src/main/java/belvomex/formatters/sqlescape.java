/*
 * Rewrites the attribute text as a SQL string expression. Runs of ordinary characters become
 * quoted literals, and each newline, carriage return, single quote or tab becomes a character
 * expression. The pieces are joined by + for SQL or || for SQLite. The first argument chooses the
 * dialect, and escapeChar reads it from the dialect field, so format sets the field before
 * building any output.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class sqlescape extends SingleValueNotNullFormatter implements RSBFormatter {
	private static final int MODE_SQL = 0;
	private static final int MODE_SQLITE = 1;
	
	private int dialect = MODE_SQL;
	
	
	public String info() {
		return "<rsb:info title='[rss:attr | sqlescape()]' " +
				"desc='Returns the string represented by the " +
				"attribute value converted to a sql-escaped, single line string.'>" +
				"<ns prefix=String         name=http://www.belvomex.com/formatters/string />" +
				"<input name='dbtype' desc='The database type to encode.' default='SQL' values='SQL,SQLite' />" +
				"<output desc='A sql-escaped version of the attribute value.'/></rsb:info>";
	}
	
	@Override
	public synchronized String format(String text, String[] args) throws RSBException 
	{
		// The dialect is an instance field that is set on every call; format is synchronized so
		// concurrent calls on this instance do not interfere with each other's dialect.
		dialect = (args != null && args.length > 0 && args[0].toLowerCase().equals("sqlite")) ? MODE_SQLITE : MODE_SQL;
		// Empty text gives the empty literal ''.
		if (text.length() == 0){
			return "''";
		}
		String separator = "";
		
		switch (dialect){
		case MODE_SQL:
			separator = "+";
			break;
		case MODE_SQLITE:
			separator = "||"; 
			break;
		default:
			break;
		}
		String ret = "";
		// inString records whether a quoted literal is open. The literal is closed before each
		// special character and reopened for the next ordinary one.
		boolean inString = false;
		for (int i=0; i< text.length(); i++){
			char ch = text.charAt(i);
			switch (ch){
			case '\n':
			case '\r':
			case '\'':
			case '\t':
				if (inString){
					ret = ret + "' ";
					inString = false;
				}
				if (ret.length() > 0){
					ret = ret + separator + " ";
				}
				// In SQL mode the text it's becomes 'it' + CHAR(39) + 's'.
				ret = ret + escapeChar(ch) + " ";
				break;
			default:
				if (!inString){
					if (ret.length()>0){
						ret = ret + separator + " ";
					}
					ret = ret + "'";
					inString = true;
				}
				ret = ret + ch;
			}
		}
		if (inString){
			ret = ret + "'";
		}
		return ret;
	}
	
	private static final char[] HEX_DIGITS = new char[] { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	private String escapeChar(char ch) {
		switch (dialect){
		case MODE_SQL:
			return "CHAR(" + (int)ch + ")";
		case MODE_SQLITE:
			byte b = (byte) ch;
			// Only the four special characters reach this point, all below 128, so the byte cast
			// keeps their value: a quote becomes x'27' and a tab x'09'.
			return "x'" + HEX_DIGITS[(b >> 4) & 0x0F] + HEX_DIGITS[b & 0x0F] + "'";
		default:
			return "";
		}
	}
}
