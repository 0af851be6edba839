package apps.sms;

import danger.app.Event;
import danger.internal.URLButton;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.View;

public class SMSLinksButtonView extends Container implements SMSConstants, SMSCommands
{
	public void paint(Pen p)
	{
		p.setColor(0xFFFFFF);
		p.drawRoundRect(getBounds(), 3, 3);
		super.paintChildren(p);
	}
	
	public int getLinkCount()
	{
		return mLinkCount;
	}
	
	public void addLink(Bitmap linkIcon, int eventID, String linkText)
	{
		// Width minus 6 leaves on both sides the 3-pixel inset used for the first link.
		URLButton newLink = new URLButton(linkIcon, linkText, getWidth() - 6);
		Event e = new Event(SMS.getInstance(), eventID, 0, 0, linkText);
		newLink.setEvent(e);
		// Each link adds its height plus 6, while links sit 4 apart below a top inset of 3.
		setSize(getWidth(), getHeight() + newLink.getHeight() + 6);
		// Taken before addChild so it names the previous link; it is used only once one exists.
		View lastLink = getLastChild();
		addChild(newLink);
		newLink.show();
		
		if(mLinkCount > 0)
		{
			Layout.positionBelow(newLink, lastLink, 4);
			Layout.alignLeft(newLink, lastLink);
		}
		else
		{
			newLink.setPosition(3,3);
		}
		mLinkCount++;
	}

	public void addLinksFromBuffer(String linksBuffer)
	{
		StringBuffer wordBuffer = new StringBuffer();
		int count = linksBuffer.length();
	 	for(int ii = 0; ii < count; ii++)
	 	{
	 		wordBuffer.setLength(0);
	 		
	 		// Words end only at space, CR or LF, so tabs stay inside words. The outer ii++ then
	 		// skips the delimiter. Runs of delimiters give empty words, which both parsers reject.
	 		char currentChar;
			// buffer all non whitespace chars into wordBuffer
	 		for(;ii < count && ((currentChar = linksBuffer.charAt(ii)) != ' ' && currentChar != '\r' && currentChar != '\n');ii++)
					wordBuffer.append(currentChar);
										
			// now try to parse wordBuffer for a phone number or URL
			String phoneNumber = parseForPhoneNumber(wordBuffer.toString());
			// A word yields at most one link, and phone numbers are tried first.
			if(phoneNumber != null)
			{	
				addLink(sPhoneIcon, 36, phoneNumber);	
			}
			else
			{
				// parse for URL
				String url = parseForURL(wordBuffer.toString());
				if(url != null)
				{
					addLink(sGlobeIcon, 37, url);
				}
			}
		}
	}
	
	public void clearLinks()
	{
		removeAllChildren();
		mLinkCount = 0;
		setSize(getWidth(), 0);
	}
	
	private final String parseForPhoneNumber(String word)
	{
		// words less than 3 chars can't match a phone number pattern, so return.
		if(word == null || word.length() < 3)
			return null;
		
		// check to see if last char is a alphanum
		char test = word.charAt(word.length() - 1);
		// "555-1234," becomes "555-1234" after the trailing-char drop. A quoted word such as "abc"
		// in quotes comes back without its quotes and without any pattern check.
		boolean isAlphaNum = Character.isLetterOrDigit(test);
				
		// drop a trailing char that is neither alphanumeric nor a quote
		if(!isAlphaNum &&
						test != '"')
			word = word.substring(0,word.length() - 1);
			
		// check to see if string is enclosed in quotes
		if(word.charAt(0) == '"' && word.charAt(word.length() - 1) == '"')
		{
			return word.substring(1, word.length() - 1);
		}

		boolean isPhoneNumber = false;
		
		// rather then define a slow regex, just match the pattern against a phone number pattern
		for(int ii = 0; ii < kValidPhoneNumberPatterns.length && !isPhoneNumber; ii++)
		{
			String pattern = kValidPhoneNumberPatterns[ii];
			isPhoneNumber = isValidPhoneNumberFormat(word, pattern);			
		}
		
		if(isPhoneNumber)
			return word;
			
		// no phone numbers found
		return null;
	}
	
	/**
	 * Lengths must match, and '+' and '-' must line up exactly. Every other position needs a
	 * digit, so the pattern's x and its literal 1 alike accept any digit: "9-555-123-4567" matches
	 * "1-xxx-xxx-xxxx".
	 */
	private final boolean isValidPhoneNumberFormat(String wordToParse, String pattern)
	{
		if(wordToParse.length() != pattern.length())
			return false;
			
		int count = wordToParse.length();
		// at each char in the valid patterns, is the char in the wordToParse
		// the same kind of char in the valid number pattern?
		for(int ii = 0; ii < count; ii++)
		{
			char currentChar = wordToParse.charAt(ii);
			char currentPatternChar = pattern.charAt(ii);
				
			if(currentPatternChar == '+')
			{
				if(currentChar != '+')
					return false;
				else
					continue;
			}
			// a + may only appear where the pattern has one
			else if(currentChar == '+')
				return false;
				
			if(currentPatternChar == '-')
			{
				if(currentChar != '-')
					return false;
				else
					continue;
			}
			// a - may only appear where the pattern has one
			else if(currentChar == '-')
				return false;
				
			if(currentChar < '0' || currentChar > '9')
				return false;				
		}
		
		return true;
	}
	
	private final String parseForURL(String wordToParse)
	{
		try
		{
			// A word shorter than a prefix makes substring throw, which is caught as no URL. The
			// prefix match ignores case.
			if(wordToParse.substring(0,7).equalsIgnoreCase("http://"))
				return wordToParse;
			else if(wordToParse.substring(0,8).equalsIgnoreCase("https://"))
				return wordToParse;
			else return null;
		}
		catch(Exception e)
		{
			return null;
		}	
	}
	
	/**
	 * Only length and the positions of + and - decide a match, so the order of entries does not
	 * change the result.
	 */
	private static final String[] kValidPhoneNumberPatterns =
	{
		"xxxxxxx",
		"xxx-xxxx",
		"xxxxxxxxxx",
		"xxx-xxx-xxxx",
		"xxxxxxxxxxx",
		"1-xxx-xxx-xxxx",
		"+1xxxxxxxxxx",
		"+1-xxx-xxx-xxxx"
	};

	private static Bitmap sGlobeIcon = SMSResources.GetBitmap(2);
	private static Bitmap sPhoneIcon = SMSResources.GetBitmap(4);

	private int mLinkCount = 0;
}
