/*
 * Implements SQL-style SMALLDATETIMEFROMPARTS from exactly five integer arguments: year, month,
 * day, hour and minute. Each part is parsed on its own, so a bad value reports which part failed.
 * The parsed values then build a Parser with zero seconds, which formats them. The numbers are
 * passed on as parsed, with no range check in this method.
 */
package belvomex.formatters;

import BriroLor.Formatter;
import BriroLor.Parser;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class smalldatetimefromparts extends function implements RSBFormatter {
	public String info() {
		return "<rsb:info title='SMALLDATETIMEFROMPARTS(year, month, day, hour, minute)' " +
				"desc='Returns a date value for the specified date and time.'>" +
				"<ns prefix=SqlDate         name=http://www.belvomex.com/formatters/string />" +
				"<input name='year' desc='Integer expression specifying a year' req='true'/>" +
				"<input name='month' desc='Integer expression specifying a month, from 1 to 12.' req='true'/>" +
				"<input name='day' desc='Integer expression specifying a day.' req='true'/>" +
				"<input name='hour' desc='Integer expression specifying hours.' req='true'/>" +
				"<input name='minute' desc='Integer expression specifying minutes.' req='true'/>" +
				"<output desc='A date value for the specified date and time.' xs:type='datetime'/>" +
		        "</rsb:info>";
	}
	
	@Override
	public String format(String[] args) throws RSBException {
		if(args.length != 5) { throw new RSBException(Formatter.nameOf(this), "Formatter accepts 5 valued parameter."); }
		int year = 0, month = 0, day = 0, hour = 0, minute = 0;
		// Integer.parseInt rejects surrounding spaces and decimals, so ' 5' or '5.0' in any part
		// raises that part's RSBException.
		try { year = Integer.parseInt(args[0]);   } catch(Exception ex) { throw new RSBException(Formatter.nameOf(this), "Year is not a valid value.");   }
		try { month = Integer.parseInt(args[1]);  } catch(Exception ex) { throw new RSBException(Formatter.nameOf(this), "Month is not a valid value."); }
		try { day = Integer.parseInt(args[2]);    } catch(Exception ex) { throw new RSBException(Formatter.nameOf(this), "Day is not a valid value."); }
		try { hour = Integer.parseInt(args[3]);   } catch(Exception ex) { throw new RSBException(Formatter.nameOf(this), "Hour is not a valid value."); }
		try { minute = Integer.parseInt(args[4]); } catch(Exception ex) { throw new RSBException(Formatter.nameOf(this), "Minute is not a valid value."); }				
		// Seconds are always 0, yet the pattern 'yyyy-MM-dd HH:mm:ss' still includes a seconds
		// field, so the output always ends in that zero value.
		Parser dte = new Parser(year, month, day, hour, minute, 0);
		return dte.format("yyyy-MM-dd HH:mm:ss");
	}
}
