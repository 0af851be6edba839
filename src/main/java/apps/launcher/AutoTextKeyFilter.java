package apps.launcher;

import danger.util.TextInputFilter;

/**
 * Filter for the key of an auto-text rule. The key is matched as one typed word, so spaces, tabs
 * and line breaks are refused.
 */
class AutoTextKeyFilter extends TextInputFilter
{
	public char processChar(char c)
	{
		if (Character.isWhitespace(c))
			return 0;

		return c;
	}
}
