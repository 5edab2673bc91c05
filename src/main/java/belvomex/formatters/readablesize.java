/*
 * Turns a byte count into a short readable size with 1024-based units and up to two decimals. It
 * picks the largest unit the value reaches.
 */
package belvomex.formatters;

import BriroLor.Formatter;

import belvomex.RSBException;
import belvomex.RSBFormatter;

/**
 * [rss:attr | readablesize()]
 */
public class readablesize extends SingleValueNotNullFormatter implements RSBFormatter
{
	/**
	 * Formatter info.
	 */
    public String info()
    {
		return "<rsb:info title='[rss:attr | " + Formatter.getName( this ) + 
			"()]' desc='Returns a readable, formatted size.'>" +
			"  <input name='bytes' desc='Size in Bytes'/>" +
			"  <output desc='formatted size.'/>" +
			"</rsb:info>";
    }

    /**
     * Returns the size in bytes formatted as GB, MB, KB or Bytes.
     */
    public String format( String value, String[] args ) throws RSBException
    {
        try
        {
			java.text.NumberFormat f;
			
			// A value that does not parse throws NumberFormatException, which the catch below
			// rethrows as an RSBException.
			double size = Double.parseDouble( value );

            // The thresholds are tested from largest to smallest, so each size matches only the
            // biggest unit it reaches. 1024*1024*1024 is 1073741824, which still fits in an int.
            if( size >= (1024 * 1024 * 1024) )
			{
				// "##.##" drops trailing zeros, so 1536 bytes gives "1.5 KB" and 1048576 gives "1
				// MB".
				f = new java.text.DecimalFormat("##.##");
                return f.format( size / (1024.0*1024*1024) ) + " GB";
			}
            else if( size >= (1024 * 1024) )
			{
				f = new java.text.DecimalFormat("##.##");
                return f.format( size / (1024.0*1024) ) + " MB";
			}
            else if( size >= 1024 )
			{
				f = new java.text.DecimalFormat("##.##");
                return f.format( size / 1024.0 ) + " KB";
			}
            else
			{
				// "##" has no fraction digits, so a fractional byte count such as 512.7 is rounded
				// to "513 Bytes".
				f = new java.text.DecimalFormat("##");
                return f.format( size ) + " Bytes";
			}
        }
        catch( Exception e )
        {
            // Every failure, including a parse error, is reported under the name GetFileSize with
            // the original exception message.
            throw new RSBException("GetFileSize", e.getMessage());
        }
    }
}
