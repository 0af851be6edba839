/*
 * Provides a text field for composing SMS that accepts only characters of the 7-bit alphabet and
 * caps the text at 160 septets, counting extended characters as two. Every edit path rescans the
 * text to refresh mCharacterCount and sends the new count to the attached compose window. The
 * input filter applies the same alphabet and length checks before a character is accepted.
 */
package apps.sms;

import danger.system.ATDriver;
import danger.ui.EditText;
import danger.util.TextInputFilter;

//
// A subclass of the DE EditText Class, modified to support the SMS Library
//

public class SMSEditText extends EditText
{
	/**
	 * Length in septets, not in Java characters; it is rebuilt from the full text after each edit.
	 */
	private int mCharacterCount;
	
	/**
	 * May be null until setComposeWindow is called; while null, count updates are not sent
	 * anywhere.
	 */
	private SMSComposeWindow mComposeWindow;
	
	// Override EditText Class functions
	
	public final void insert(char c)
	{
		// handleInsertCharacter calls recountCharacters
		handleInsertCharacter(c);
	}
	
	public final void insert(String text)
	{
		int length = text.length();
						
		// Inserts characters one at a time, so a character that is rejected is skipped while later
		// ones can still fit: at 159 septets an extended character is dropped, but a following
		// plain one is added.
		for (int i = 0; i < length; i++)
			handleInsertCharacter(text.charAt(i));
		
		// An empty string clears the field.
		if (length == 0)
			clear();
	}
	
	public final void clear()
	{
		super.clear();
		
		recountCharacters();
	}	
	/*
	 * deleteChar()
	 */
	public final void deleteChar()
	{
		super.deleteChar();
		
		recountCharacters();
	}
	
	/*
	 * delete()
	 * 		- used to delete characters
	 */
	public final void delete(int howMany)
	{
		super.delete(howMany);
		
		recountCharacters();
	}
	
	/*
	 * forwardDeleteChar()
	 * 		- used to delete characters
	 */
	public final void forwardDeleteChar(int howMany)
	{
		super.forwardDeleteChar(howMany);
		
		recountCharacters();
	}
	
	// Sms library sub-class functions
	
	public final int getCharacterCount()
	{
		return mCharacterCount;
	}
	
	public final void setComposeWindow(SMSComposeWindow aWindow)
	{
		mComposeWindow = aWindow;
	}
	
	//
	// private methods
	//
	
	private final boolean handleInsertCharacter(char loChar)
	{
		boolean isInserted = false;
		
		if (ATDriver.isIn7BitAlphabet(loChar) == false)
			return isInserted;
				
		// Extended characters take two septets
		int charCount = ATDriver.isExtendedCharacter(loChar) == true ? 2 : 1;
				
		// At 159 septets a plain character reaches 160 and is inserted, while an extended one
		// would reach 161 and is refused.
		if (mCharacterCount + charCount <= 160)
		{
			super.insert(loChar);
			
			recountCharacters();
			
			isInserted = true;			
		}
		
		return isInserted;
	}
	
	private final void recountCharacters()
	{
		// Rescans the whole text instead of adjusting the count, so the count stays correct after
		// any delete or clear, whatever its size.
		String s = toString();
		int length = s.length();
		
		mCharacterCount = 0;
		
		for (int i = 0; i < length; i++)
		{
			if (ATDriver.isExtendedCharacter(s.charAt(i)) == true)
			{
				mCharacterCount += 2;
			}
			else
			{
				mCharacterCount++;
			}
		}
		
		if (mComposeWindow != null)
			mComposeWindow.setCharacterCountString(mCharacterCount);
	}
	
	// Constructor
	
	public SMSEditText()
	{
		super(true, true);		
		
		setInputFilter(new SMSTextInputFilter(this));
		
		mCharacterCount = 0;
		mComposeWindow = null;
	}
	
// Inner sub-class
	
	static class SMSTextInputFilter extends TextInputFilter
	{
		public char processChar(char c) {
			int tempCount;
			
			// Returning 0 rejects the character.
			if (ATDriver.isIn7BitAlphabet(c) == false)
				return 0;
			
			tempCount = ATDriver.isExtendedCharacter(c) == true ? 2 : 1;
			
			// Recounts first so the limit check uses the current text, not a count left over from
			// an earlier edit.
			editText.recountCharacters();
			
			if ((editText.getCharacterCount() + tempCount)
			    > 160)
			{
				return 0;
			}
			
			return c;
		}
		
		SMSTextInputFilter(SMSEditText editText)
		{
			this.editText = editText;
		}
		
		final SMSEditText editText;
	}
}
