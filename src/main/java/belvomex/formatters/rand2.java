package belvomex.formatters;

import BriroLor.NumberUtil;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns a pseudo-random float value from 0 through 1, exclusive.
 */
public class rand2 extends function implements RSBFormatter 
{	 
	/**
	 * Formatter info.
	 */
	public String info() {
		return "<rsb:info title='RAND ( [ seed ] )' desc='Returns a pseudo-random"+
			" float value from 0 through 1, exclusive.'>"+
			"<ns prefix=SqlMath        name=http://www.belvomex.com/formatters/string />"+
			"<input name='seed' desc='Optional integer expression that gives the seed"+
			" value. If seed is not specified, a seed value at random will be"+
			" assigned.' /><output desc='The random number generated.'"+
			" xs:type='double'/></rsb:info>";
	}

	/**
	 * Returns a pseudo-random float value from 0 through 1, exclusive.
	 */
	public String format(String[] parameters) throws RSBException 
	{
		// Get input for random.
		if (parameters.length == 0) // Random without seed.
			return "" + NumberUtil.randomValue(); 
 
		int[] arg = new int[1];
		// The seed must parse as an integer.
		if (!NumberUtil.parseNumber(parameters[0], arg))
			NumberUtil.failInt("RAND", parameters[0]);
		int seed = arg[0];
		
		// The same seed is passed on each call, so repeat calls with it are expected to repeat the
		// value.
		return "" + NumberUtil.randomValue(seed);
	}
}
