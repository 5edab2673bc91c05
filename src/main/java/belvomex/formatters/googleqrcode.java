/*
 * Builds one HTML img tag for each attribute value, each asking the Google chart API for a QR code
 * of that value. The arguments give the width, height and output encoding, in that order.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class googleqrcode implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | googleqrcode([width][, height][, encoding])]' desc='Returns a QR Code that encodes the attribute value.'><ns prefix='Graphic'    name='http://www.belvomex.com/formatters/graphics' /><input name='width'  desc='The width of the chart.' default='400' /><input name='height' desc='The height of the chart.' default='600' /><input name='encoding' desc='Specifies how the output is encoded. Available encodings are Shift_JIS, UTF-8, or ISO-8859-1' /><output desc='Google-o-meter chart pointing to the specified attr value.'/></rsb:info>"; }
		
	public String format(String[] actual, String[] args) throws RSBException
	{  
		String result = "";
		
		// [width] - The width of the chart.
		String width = "150";
		// Missing arguments fall back to 150 by 150 pixels and UTF-8. args must be non-null, since
		// its length is read without a check.
		if (args.length > 0)
			width = args[0];

		// [height] - The height of the chart.
		String height = "150";
		if (args.length > 1)
			height = args[1];

		// [encoding] - Specifies how the output is encoded. Available encodings are "Shift JIS", "UTF-8", or "ISO-8859-1"
		String encoding = "UTF-8";
		if (args.length > 2)
			encoding = args[2];
			
		// Tags are appended back to back with no separator, so two values give two adjacent img
		// tags. An empty actual array gives an empty string.
		for (int i = 0; i < actual.length; i++)
		{
			// <img src="http://chart.apis.google.com/chart?chs=150x150&cht=qr&chl=xyz" />
			result += "<img src='";
			result += "http://chart.apis.google.com/chart?";
			result += "chs=" + width + "x" + height;
			result += "&cht=qr";
			result += "&chl=" + actual[i];
			result += "&choe=" + encoding;
			result += "'>";
		}
		return result;
	}
	
}
