/*
 * Compiles a regular expression with option bits translated to java.util.regex flags, and offers
 * whole-string matching, a RegexMatch for searching, and a static first-match replacement.
 */
package BriroLor;

import java.util.regex.Pattern;

class RegexWrapper
{
	public static final int FLAG_NONE = 0;
	public static final int FLAG_DOTALL = 1;
	public static final int FLAG_MULTILINE = 2;
	public static final int FLAG_CASE_INSENSITIVE = 4;
	private int flags = 0;
	private Pattern pattern = null;


	public RegexWrapper(String regex)
	{
		this(regex, 0);
	}


	public RegexWrapper(String regex, int options)
	{
		flags = 0;
		// Option 1 gives DOTALL (0x20) and option 2 gives MULTILINE (8), but only one of them
		// applies: options 3 yields DOTALL alone. Bit 4 adds CASE_INSENSITIVE (2).
		if ((options & 1) == 1)
		{
			flags |= 0x20;
		}
		else if ((options & 2) == 2)
		{
			flags |= 8;
		}
		if ((options & 4) == 4)
		{
			flags |= 2;
		}
		pattern = Pattern.compile(regex, flags);
	}


	public String getPatternText()
	{
		return pattern.pattern();
	}


	public boolean matches(String input)
	{
		// This uses the compiled pattern, so options apply here as in matcher.
		return pattern.matcher(input).matches();
	}


	public RegexMatch matcher(String input)
	{
		return new RegexMatch(input, pattern.matcher(input));
	}


	public static String replaceFirstMatch(String input, String regex, String replacement)
	{
		// The regex is compiled again on every call, with no options.
		RegexWrapper wrapper = new RegexWrapper(regex, 0);
		RegexMatch match = wrapper.matcher(input);
		if (!match.find())
		{
			return input;
		}
		return match.replace(replacement);
	}
}
