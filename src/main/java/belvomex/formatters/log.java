/*
 * Computes the logarithm of a parsed number, natural by default or to a base given as a second
 * argument, and returns it as decimal text. Both arguments are parsed into the same one-slot
 * array, so each result is copied out before the next parse overwrites it.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class log extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='LOG ( float_expression [, base ] )' desc='Returns the natural logarithm of the specified float expression.'>"+
                "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />"+
                "<input name='float_expression' desc='An expression of a float.' required='true' />"+
                "<input name='base' desc='Optional integer argument that sets the base for the logarithm.'/>"+
                "<output desc='The natural logarithm.' xs:type='double'/>"+
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length < 1)
            throw new RSBException("LOG", "Formatter accepts at least 1 valued parameter.");

        double [] input = new double[1];
        if(!NumberUtil.parseNumber(args[0],input))
            NumberUtil.failDouble("LOG",args[0]);
        double value = input[0];

        double base = Math.E ;
        if(args.length > 1) {
            if(!NumberUtil.parseNumber(args[1],input))
                NumberUtil.failDouble("LOG",args[1]);
            base = input[0];
        }
        
        // Change of base: ln(value)/ln(base), so value 100 with base 10 gives about 2, and with
        // the default base e the quotient is ln(value) itself.
        value = Math.log(value)/Math.log(base);
        // Concatenating onto an empty string uses Double's text form, so results look like "2.0",
        // "NaN" or "-Infinity".
        return ""+value;
    }
}
