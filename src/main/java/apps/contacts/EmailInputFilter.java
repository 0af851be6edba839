package apps.contacts;

import danger.util.TextInputFilter;

/**
 * Lets through the characters of an e-mail address, up to its length limit; a space is dropped.
 */
public class EmailInputFilter extends TextInputFilter
{
	static final String kPunctuation = "@.-_+!#$%&'*/=?^`{|}~";

	public char processChar(char c)
	{
		if (mText.length() >= Contacts.kLimit_EmailLength)
			return 0;
		if (c < 128 && (Character.isLetterOrDigit(c) || kPunctuation.indexOf(c) >= 0))
			return c;
		return 0;
	}

	public EmailInputFilter()
	{
	}
}
