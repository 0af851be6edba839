package apps.registration;

import danger.util.TextInputFilter;

/**
 * Keystroke filter for user names: letters, digits, '.', '_' and '-', up to 32 characters.
 * Returning 0 rejects the character; the first letter is checked by validateUsername.
 */
public class UsernameTextInputFilter extends TextInputFilter
{
	public char processChar(char theChar)
	{
		if (mText.length() + 1 > 32)
			return 0;
		if ((theChar >= 'a' && theChar <= 'z') || (theChar >= 'A' && theChar <= 'Z')
				|| (theChar >= '0' && theChar <= '9') || theChar == '.' || theChar == '_'
				|| theChar == '-')
			return theChar;
		return 0;
	}
}
