/*
 * Describes a captcha formatter through info, but format always throws an RSBException, so calling
 * it never yields an image or a file.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import java.util.Random;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * Returns a captcha image. If filename is not defined the result will be streamed.
 * 
 *
 */
public class captcha extends SingleValueNotNullFormatter implements RSBFormatter {

	private int width = 140;
	private int height = 50;
	private Random random = new Random();

	public String info()	{
		return "<rsb:info title='[rss:attr | captcha(filename)]' desc='Returns a captcha image.  If filename is not defined the result will be streamed.'>"
		+ "<ns prefix='Graphic'    name='http://www.belvomex.com/formatters/graphics' />"
		+ "<input name='filename' desc='If defined, the filename to write the image to.' />"
		+ "<output desc='The captcha.'/>"
		+ "</rsb:info>";
	}

	@Override
	public String format(String input, String[] arg) throws RSBException {
		// Thrown whatever the input and arguments are.
		throw new RSBException(Formatter.className(this), "Not support this formatter.");
	}

}
