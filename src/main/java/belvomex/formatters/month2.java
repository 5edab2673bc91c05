/*
 * Offers a one-argument MONTH function form by passing its argument as the attribute value to a
 * shared month formatter with no input format.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class month2 extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='MONTH(date)' desc='An integer that represents the month of the specified date.'>"+
                "<ns prefix=String         name=http://www.formatters.example/formatters/string />"+
                "<input name='date' desc='A datetime string.' req=true/>"+
                "<output desc='An integer that represents the month of the specified date.' xs:type='int'/>"+
                "</rsb:info>";
    }
    /**
     * Created once and reused for every call.
     */
    private static final month monthFormatter = new month();

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length!=1)
            throw new RSBException("MONTH", "Formatter accepts 1 valued parameter.");
        // The empty array makes month leave its input format null.
        return monthFormatter.format(args[0],new String[0]);
    }
}
