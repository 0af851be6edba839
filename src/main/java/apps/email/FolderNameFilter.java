package apps.email;

import danger.util.TextInputFilter;

/** Lets through the characters a folder name may hold: no line breaks, path separators or quotes. */
public class FolderNameFilter extends TextInputFilter
{
	public FolderNameFilter()
	{
	}

	public char processChar(char c)
	{
		if (c < ' ' || c == '/' || c == '\\' || c == '"')
			return 0;
		return c;
	}
}
