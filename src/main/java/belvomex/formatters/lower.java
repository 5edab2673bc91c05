/*
 * Lower-cases the single argument it requires, passing a null argument through as null.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class lower extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='LOWER ( character_expression )' "+
                "desc='Returns a character expression with uppercase character data converted to lowercase.'>"+
                "<ns prefix=SqlString         name=http://www.formatters.example/formatters/string />"+
                "<input name='character_expression' desc='A character expression.' required='true' />"+
                "<output desc='The string in all lowercase.'/>"+
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length != 1)
            throw new RSBException("lower", "Formatter accepts 1 valued parameter.");
        if(args[0] == null)
            return null;
        return args[0].toLowerCase();
    }
}
