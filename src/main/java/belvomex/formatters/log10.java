/*
 * Parses its first numeric argument and returns Math.log10 of it as text, ignoring any further
 * arguments.
 */
package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class log10 extends function implements RSBFormatter {
    public String info() {
        return  "<rsb:info title='LOG10 ( float_expression )' desc='Returns the base-10 logarithm of the specified float expression.'>"+
                "<ns prefix=SqlMath        name=http://www.formatters.example/formatters/string />"+
                "<input name='float_expression' desc='An expression of type float.' required='true' />"+
                "<output desc='The base-10 logarithm of the specified float expression.' xs:type='double'/>"+
                "</rsb:info>";
    }

    @Override
    public String format(String[] args) throws RSBException {
        if(args.length < 1)
            throw new RSBException("LOG10", "Formatter accepts at least 1 valued parameter.");

        double [] input = new double[1];
        // A value that does not parse is passed to failDouble before input[0] is read.
        if(!NumberUtil.parseNumber(args[0],input))
            NumberUtil.failDouble("LOG10",args[0]);
        double value = input[0];
        // Math.log10 returns exact powers of ten exactly, so "1000" gives 3.0; zero gives
        // -Infinity and a negative value NaN.
        value = Math.log10(value);
        // Concatenation onto an empty string yields Double.toString's text.
        return ""+value;
    }
}
