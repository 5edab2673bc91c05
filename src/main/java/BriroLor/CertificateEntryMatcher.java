/*
 * Decides whether a stored entry passes a set of exact-match filters and writes the verdict into a
 * caller-owned one-element flag array. Filters are set beforehand. matches then records the entry
 * and checks type, name, password and decoded description in that order. It returns on the first
 * mismatch, leaving the flag untouched.
 */
package BriroLor;

public class CertificateEntryMatcher
      implements RecordMatcher
{
	/**
	 * Collects text from writeLine, each line ending in CRLF; clear starts a new buffer.
	 */
	private StringBuffer buffer = new StringBuffer();
	private byte[] data;
	private String groupFilter = "";
	private String subgroupFilter = "";
	private String nameFilter = "";
	private String contentFilter = "";
	private String group = "";
	private String subgroup = "";
	private String name = "";
	private String content = "";

	public CertificateEntryMatcher()
	{
		super();
	}

	public void clear()
	{
		buffer = new StringBuffer();
	}

	public void writeLine( String s )
	{
		buffer.append( s + "\r\n" );
	}

	public void setGroupFilter( String groupFilter )
	{
		this.groupFilter = groupFilter;
	}

	public void setSubgroupFilter( String subgroupFilter )
	{
		this.subgroupFilter = subgroupFilter;
	}

	public void setNameFilter( String nameFilter )
	{
		this.nameFilter = nameFilter;
	}

	public void setContentFilter( String contentFilter )
	{
		this.contentFilter = contentFilter;
	}

	public void matches( byte[] buffer, String type, String name, String password, boolean[] match )
	{
		// Fields are stored before any early return, so they always hold the last entry passed in,
		// matched or not.
		data = buffer;
		this.name = type;
		group = name;
		subgroup = password;
		// An earlier true verdict is kept, and no check runs.
		if ( match[0] )
		{
			return;
		}
		// With every filter empty the flag is left as given, so an unconfigured matcher never sets
		// a match.
		if ( groupFilter.length() == 0 && subgroupFilter.length() == 0 && nameFilter.length() == 0 && contentFilter.length() == 0 )
		{
			return;
		}
		// An empty filter is skipped; a set filter requires exact, case-sensitive equality.
		if ( nameFilter.length() != 0 )
		{
			if ( !nameFilter.equals( type ) )
			{
				return;
			}
		}
		if ( groupFilter.length() != 0 )
		{
			if ( !groupFilter.equals( name ) )
			{
				return;
			}
		}
		if ( subgroupFilter.length() != 0 )
		{
			if ( !subgroupFilter.equals( password ) )
			{
				return;
			}
		}
		if ( contentFilter.length() != 0 )
		{
			// The content filter decodes the bytes; if decoding throws MessageException, the entry
			// counts as not matching.
			try
			{
				CertificateStore3 st = new CertificateStore3( data );
				if ( !contentFilter.equals( st.getDescription() ) )
				{
					return;
				}
			}
			catch ( MessageException me )
			{
				return;
			}
		}
		match[0] = true;
	}
}
