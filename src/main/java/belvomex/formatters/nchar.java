/*
 * Turns a decimal integer argument into the single UTF-16 character with that code, accepting
 * codes 0 through 65535.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class nchar extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='NCHAR(integer_expression)' desc='Returns the Unicode character with the specified integer code, as defined by the Unicode standard.'>"+
                "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"+
                "<input name='integer_expression' desc='An integer from 0 through 255. ' req=true/>"+
                "<output desc='The Unicode character specified by the parameter.'/>"+
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length!=1)
            throw new RSBException(Formatter.formatterName(this), "Formatter accepts 1 valued parameter.");
        // A null argument returns a string holding one NUL character rather than null.
        if(args[0] == null)
           return "\0";
        // -1 stays in x when parsing fails, so non-numeric text fails the range check below and
        // returns null.
        int x = -1;
        try {
           x = Integer.parseInt(args[0]);
        }catch(Exception ex){ }
        if(x<0 || x>0xFFFF )
            return null;
        // For example "65" returns "A".
        return "" + (char) x;
    }
}
