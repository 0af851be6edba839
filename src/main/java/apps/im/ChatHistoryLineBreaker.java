/*
 * Finds where a message wraps for a given font and pixel width, returning successive absolute end
 * offsets that ChatHistory turns into display lines. For string text, set by the constructor or
 * SetText, NextLineBreak hands off to NextLineBreakString. It breaks at a CR or LF within reach,
 * otherwise after the last fitting space or tab, otherwise after a hyphen, otherwise mid-word, and
 * can measure smileys as fixed-width glyphs. mTextOffset carries the position between calls, while
 * the CR and LF positions are cached until the offset passes them.
 */
package apps.im;

import danger.ui.Font;
import danger.util.TextBuffer;
import danger.util.WordRun;

public class ChatHistoryLineBreaker
{
	/**
	 * Selects mString or mText as the character source; SetText sets it true.
	 */
	private boolean isString;
	private String mString;
	private TextBuffer mText;
	/**
	 * Start of the next line; each break call moves it to the returned offset, and an argument of
	 * -1 continues from it.
	 */
	private int mTextOffset;
	private int mWidth;
	private Font mFont;
	private int mTextLength;
	private WordRun mWordRun;
	/**
	 * Cached next CR and LF at or after the offset, or the text length when none remains.
	 */
	private int mNextCR;
	private int mNextLF;

	void ConstructorCommon(Font font, int width, int align)
	{
		mWidth = width;
		mTextOffset = 0;
		mNextCR = -1;
		mNextLF = -1;
		if (null != mText) {
			mTextLength = mText.length();
			isString = false;
		} else {
			mTextLength = mString.length();
			isString = true;
		}
		mFont = font;

		mWordRun = new WordRun();
	}

	/**
	 * Reuses the breaker for a new message, resetting the offset and cached line ends so searching
	 * restarts at 0.
	 */
	public void SetText(String text)
	{
		mText = null;
		mString = text;
		mTextLength = mString.length();
		isString = true;

		mNextCR = -1;
		mNextLF = -1;
		mTextOffset = 0;
	}

	public int NextLineBreak(int textOffset, int margin)
	{
		int i, w;
		WordRun wr = mWordRun;

		if (isString) {
			return NextLineBreakString(textOffset, margin);
		} else {
			if (textOffset != -1) mTextOffset = textOffset;
		}
	
		// Clamped so the usable width mWidth - margin is never negative.
		if (margin >= mWidth) margin = mWidth;
	
		w = 0;
		for (i = NextWord(wr); -1 != i; i = NextWord(wr))
		{
			if (wr.mWidthWithoutWhiteSpace >= mWidth - margin)  /* if we can break this word, do */
			{
				BreakWord(wr, mWidth - w - margin);
				i = 1;
			} 
			/* check to see if the word does not fit on this line */
			if (w + wr.mWidthWithoutWhiteSpace >= mWidth - margin)
			{
				break;
			} else {
				mTextOffset += wr.mNumChars;
				if (1 == i)
				{
					w += wr.mWidthWithoutWhiteSpace;
					break;
				} else {
					w += wr.mWidth;
				}
			}
		}
	
		return mTextOffset;
	}

	public int NextLineBreakString(int textOffset, int margin)
	{
		int lastbreak = -1;
		int breaklen, l;
		int firstbreak;
		int graphic = IMPrefs.GetDoSmileys();

		if (textOffset != -1) mTextOffset = textOffset;

		if (margin >= mWidth) margin = mWidth;
	
		//
		// first check for a carriage return or line feed
		//
		if (mNextCR < mTextOffset) {
			mNextCR = mString.indexOf((int)'\r',mTextOffset);
		}
		if (mNextLF < mTextOffset) {
			mNextLF = mString.indexOf((int)'\n',mTextOffset);
		}

		if (mNextCR<0) {
			mNextCR = mTextLength;
		}
		if (mNextLF<0) {
			mNextLF = mTextLength;
		} 
		// The nearer line end of CR and LF.
		firstbreak = (mNextCR < mNextLF) ? mNextCR : mNextLF;

		if (graphic > 0) {
			breaklen = SmileyGetFitLtoR(mFont, mString, mTextOffset, mWidth - margin);
		} else {
			breaklen = mFont.getFitLtoR(mString, mTextOffset, mWidth - margin);
		}
		// breaklen was a count of fitting characters from mTextOffset.
		breaklen += mTextOffset;  // now its absolute offset

		if (firstbreak>=mTextOffset) {
			// A line end within the fitting run ends the line; the increment below then includes
			// that character.
			if (firstbreak<=breaklen) {  // on this line
				lastbreak = firstbreak;
			}
		}

		if (-1 == lastbreak) {
			// search for whitespace in the line
			int endOfSearch = (breaklen>=mTextLength) ? 
					mTextLength : breaklen + 1;
			// lastIndexOf gives -1 when none, making this mTextOffset - 1, which the check below
			// rejects.
			lastbreak = mTextOffset + (mString.substring(mTextOffset, endOfSearch)).lastIndexOf(' ');
			int lastbreak2;
			if (lastbreak>mTextOffset) {
				lastbreak2 = lastbreak 
						+ (mString.substring(lastbreak, endOfSearch)).lastIndexOf('\t');
			} else {
				lastbreak2 = mTextOffset 
										+ (mString.substring(mTextOffset, endOfSearch)).lastIndexOf('\t');
			}
			if (lastbreak2 > lastbreak) lastbreak=lastbreak2;
			if (lastbreak>=mTextOffset) {
			}
			else lastbreak = -1;

			// When the break falls exactly at the fit end, following whitespace is absorbed so the
			// next line does not start with blanks.
			if (lastbreak == breaklen) {	
				while (lastbreak + 1 < mTextLength) { // skip the whitespace that follows the break
					final char c = mString.charAt(lastbreak+1);
					if (c != ' ' && c!= '\t' && c != '\r' && c!= '\n') 
						break;
					++lastbreak;
				}
			}
		}

		// look for hyphenation
		if (-1 == lastbreak) {
			// Hyphen breaks are used only with smileys off; otherwise the line is cut hard, e.g.
			// offset 0 and breaklen 10 give 9, then 10 after the increment.
			l = mTextOffset + (mString.substring(mTextOffset, breaklen)).lastIndexOf('-');
			if (0==graphic && l >= mTextOffset) {
				lastbreak = l;
			} else {
				lastbreak = breaklen - 1;
			}
		}

		/* advance over the break character */
		++lastbreak;
		if (lastbreak>mTextLength) {
			lastbreak = mTextLength;
		}
	
		mTextOffset = lastbreak;
		return mTextOffset;
	}

	public int NextLineBreak(int textOffset)
	{
		return NextLineBreak(textOffset, 0);
	}

	/**
	 * Fills wr with the next word's width, then its trailing spaces and tabs. It returns -1 at the
	 * end, 1 when a CR or LF (counted) ends the word, and 0 otherwise.
	 */
	public int NextWord(WordRun wr)
	{
		int i;
		boolean no_whitespace;
	
		wr.reset();
	
		/* if we got to the end, we're done */
		if (mTextOffset == mTextLength)
		{
			return -1;
		}
	
		char c;
		no_whitespace = false;
		for (i = mTextOffset; i < mTextLength && no_whitespace == false; )
		{
			if (isString) c = mString.charAt(i);
			else c = mText.charAt(i);
	
			switch (c)
			{
				case '\n':
				case '\r':
					++wr.mNumChars;
					return 1;
	
				case ' ':
				case '\t':
					no_whitespace = true;
					continue;
	
				// Falls through so the hyphen is flagged and still measured as an ordinary
				// character.
				case '-':
					wr.mHasHyphen = true;

				default:
					wr.mWidthWithoutWhiteSpace += mFont.charWidth(c);
					++wr.mNumChars;
					++i;
					continue;
				}
		}

		wr.mWidth = wr.mWidthWithoutWhiteSpace;
	
		no_whitespace = false;
		for (; i < mTextLength && no_whitespace == false; )
		{
			if (isString) c = mString.charAt(i);
			else c = mText.charAt(i);
	
			switch (c)
			{
				case '\n':
				case '\r':
					++wr.mNumChars;					
					return 1;
	
				case ' ':
				case '\t':
					wr.mWidth += mFont.charWidth(c);
					++wr.mNumChars;
					++i;
					continue;
	
				default:
					no_whitespace = true;
					continue;
			}
		}
	
		return 0;
	}

	/**
	 * Sets wr to the prefix at mTextOffset whose width stays below margin, shortened to end just
	 * after a hyphen past index 1 if the word has one, and remeasures it.
	 */
	public void BreakWord(WordRun wr, int margin)
	{
		int i, w;
		int ww = 0;
	
		i = -1;
		w = 0;
		// count the characters that fit within the margin
		while (w + ww < margin)
		{
			char c;

			w += ww;
			++i;
			if (isString) {
				c = mString.charAt(mTextOffset + i);
			} else {
				c = mText.charAt(mTextOffset + i);
			}
			ww = mFont.charWidth(c);
		}
	
		wr.mNumChars = i;
		
		/* find the hyphen, if any */
		if (wr.mHasHyphen)
		{
			while (--i > 1)
			{
				char c = (isString) ? mString.charAt(mTextOffset + i) 
							: mText.charAt(mTextOffset + i);
				if ('-' == c)
				{
					wr.mNumChars = i + 1;
					break;
				}
			}
		}
	
		w = 0;
		for (i = 0; i < wr.mNumChars; ++i) {
			final char c = (isString) ? mString.charAt(mTextOffset + i) 
							: mText.charAt(mTextOffset + i);
			w += mFont.charWidth(c);
		}
			
	
		wr.mWidth = w;
		wr.mWidthWithoutWhiteSpace = w;
	}

	/**
	 * Width of st with each smiley counted as 12 pixels.
	 */
	public int SmileyGetWidth(Font f, String st)
	{
		int si;
		int x = 0;
		final int length = st.length(); 
		final int bubsize = 12;
		SmileyInfo smil=null; 

		si = 0;
		while (si<length) {
			smil = IM.FindNextSmiley(smil,st,si,length);
			if (smil.mStartIndex==-1) {
				x = x+f.getWidth(st.substring(si,length));
				return x;
			}
			if (smil.mStartIndex>si) {
				x = x+f.getWidth(st.substring(si,smil.mStartIndex));
			}
			x += bubsize; 
			si = smil.mStartIndex+smil.mLength;
		}
		return x;
	}	
	
	/**
	 * Counts characters from start that fit width, each smiley taking 12 pixels whole or not at
	 * all, e.g. width 30, a 2-character smiley then 6-pixel characters gives 18 left, then 3
	 * characters reach 0 and a fourth fails, returning 5.
	 */
	public int SmileyGetFitLtoR(Font f, String st, int start, int width)
	{
		
		int si;
		int w;
		final int length = st.length(); 
		final int bubsize = 12;
		si = start;
		SmileyInfo smil = IM.FindNextSmiley(null,st,si,length-si);

		while (si<length) {
			if (si==smil.mStartIndex) {
				w = width - bubsize;
				if (w>=0) {
					width = w;
					si = si+smil.mLength;
					smil = IM.FindNextSmiley(smil,st,si,length-si);
				} else {
					break;
				}
			} else {
				width = width - f.charWidth(st.charAt(si));
				if (width>=0) {
					++si;
				} else {
					break;
				}
			}
		}
		return (si-start);
	}

	public ChatHistoryLineBreaker(String text, Font font, int width, int align)
	{
		mString = text;
		ConstructorCommon(font, width, align);
	}

}
