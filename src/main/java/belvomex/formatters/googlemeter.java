/*
 * Builds one HTML img tag for each attribute value, each pointing at the Google chart API's meter
 * chart with that value as its reading. The arguments give the label, width and height, in that
 * order, and the tags are joined with no separator.
 */
package belvomex.formatters;

import belvomex.RSBException;
import belvomex.RSBFormatter;

public class googlemeter implements RSBFormatter 
{
	public String info()
	{ return "<rsb:info title='[rss:attr | googlemeter([label][, width][, height])]' desc='Returns a Google-o-meter chart pointing to the specified attr value.'><ns prefix='Graphic'    name='http://www.belvomex.com/formatters/graphics' /><input name='label'  desc='Chart Label' default='' /><input name='width'  desc='The width of the chart.' default='400' /><input name='height' desc='The height of the chart.' default='600' /><output desc='Google-o-meter chart pointing to the specified attr value.'/></rsb:info>"; }
		
	public String format(String[] value, String[] args) throws RSBException 
	{  
		String result = "";
		
		// The second parameter
		String width = "225";
		// Width and height fall back to 225 and 125 when fewer arguments are given. args must be
		// non-null.
		if (args.length > 1)
			width = args[1];
		
		// The third parameter
		String height = "125";
		if (args.length > 2)
			height = args[2];
		
		for (int i = 0; i < value.length; i++) 
		{
			// The first parameter
			String label = value[i] + "%";
			// Without a label argument, each tag is labeled with its own value, so 70 gives "70%".
			// A label that is given is shared by every tag.
			if (args.length > 0)
				label = args[0];
			
			// <img src="http://chart.apis.google.com/chart?chs=225x125&cht=gom&chd=t:70&chl=hello" />
			result += "<img src='";
			result += "http://chart.apis.google.com/chart?";
			result += "chs=" + width + "x" + height;
			result += "&cht=gom";
			result += "&chd=t:" + value[i];
			result += "&chl=" + label;
			result += "'>";
		}
		
		return result;
	} 
	
}
