/*
 * Offers a one-argument function form that forwards its argument, as the attribute value with no
 * extra arguments, to a shared trimstart formatter and returns that result.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class ltrim extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='LTRIM(character_expression)' desc='Returns a character expression after it removes leading blanks.'>"+
                "<ns prefix=String         name=http://www.formatters.example/formatters/string />"+
                "<input name='character_expression' desc='A character expression.' req='true'/>" +
                "<output desc='A character expression with no leading blanks.'/>" +
                "</rsb:info>";
    }

    /**
     * Created once when the class loads and reused by every call.
     */
    private static final trimstart trimStartFormatter = new trimstart();

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length!=1)
            throw new RSBException(Formatter.formatterName(this), "Formatter accepts 1 valued parameter.");
        return trimStartFormatter.format(args[0],new String[0]);
    }
}
