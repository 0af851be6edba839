/*
 * Keeps a scrollable chat transcript. Each added message is stored as a RawLine, split by a
 * font-matched line breaker into display lines (LineStart nodes in a doubly linked list from mHead
 * to mTail), and painted upward from mBottomDisplayLine. mCurrentSelection counts how far the view
 * is scrolled back from the tail. mNumLines and mTextSize track the list so TrimForLength can drop
 * the oldest whole messages once mTextSize exceeds mLimit, and the scrollbar is refreshed from
 * these counters after changes. setSize or setWidth must run before text is added, since they
 * create the line breakers and compute mNumDisplayLines.
 */
package apps.im;

import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Scrollbar;
import danger.util.format.StringFormat;

import java.util.Vector;

public class ChatHistory extends Container implements BitmapIDs, IMResources
{
	/**
	 * Pixel inset applied to the bounds before text rows are laid out or drawn; it also enters the
	 * line-breaker width.
	 */
	static final int BORDER = 2;
	static final int LEADING = 2;

	private Scrollbar mScrollbar;
	// pref variables
	private int mLimit; // maximum amount of text kept in the history
	private int mTextSize;
	// view variables
	private int mNumDisplayLines;
	private int mNumLines;
	/**
	 * Number of display lines between mBottomDisplayLine and mTail; 0 means the view shows the
	 * newest line.
	 */
	private int mCurrentSelection;
	/**
	 * Holds the bold font's ascent plus descent, used as the bottom row's baseline offset and,
	 * plus 2, as the line height for every style.
	 */
	private int mAscent;
	private int mLineHeight;
	/**
	 * Height of a smiley bitmap, used to place its top relative to the text baseline.
	 */
	private int mSmileyHeight;  
	// What to draw
	private LineStart mHead;
	/**
	 * Node drawn on the lowest visible row; paint walks mPrev from here, and scrolling moves it
	 * one node per line.
	 */
	private LineStart mBottomDisplayLine;
	private LineStart mTail;
	/**
	 * Whole messages in arrival order, used for text export and the pending flag; removal and
	 * trimming drop entries here alongside their display lines.
	 */
	private Vector mRawLines;
	// misc
	private Date mDate;
	private Font mPlainFont;
	private Font mBoldFont;
	private Font mItalicFont;
	private Bitmap mInArrow;
	private Bitmap mOutArrow;
	private ChatHistoryLineBreaker mPlainLineBreaker;
	private ChatHistoryLineBreaker mBoldLineBreaker;
	private ChatHistoryLineBreaker mItalicLineBreaker;
	
	///////////////////////////////////////////////////////////////////////////////
	public void paint(Pen pen)
	{  
			Rect bounds = getBounds();
			Bitmap arrow;
			LineStart l = mBottomDisplayLine;
			int doSmileys = IMPrefs.GetDoSmileys();

			final int bgcolor = 0xFFFFFF;
			final int textcolor = 0x000000;

			pen.setColor(bgcolor);
			// Shrinks one pixel per side so the fill stays inside the 2-pixel border, which is
			// then drawn with right and bottom pulled in so the 2x2 pen stays within the bounds.
			bounds.top++;
			bounds.left++;
			bounds.bottom--;
			bounds.right--;
			pen.fillRoundRect(bounds, 3, 3);

			bounds.top--;
			bounds.left--;
			bounds.bottom++;
			bounds.right++;
			pen.setColor(mStyle.getColor(28));

			pen.setSize(2, 2);
			bounds.right--;
			bounds.bottom--;
			pen.drawRoundRect(bounds, 3, 3);
			bounds.right++;
			bounds.bottom++;
			pen.setSize(1, 1);

			pen.setColor(textcolor);

			bounds.inset(BORDER);
			int left = bounds.left;
			// Baseline of the bottom row, e.g. top 2 after the inset, 5 rows, line height 14,
			// ascent 12 gives 2 + 4*14 + 12 = 70; each step moves up one line height.
			int y = bounds.top + (mNumDisplayLines-1)*mLineHeight + mAscent;
			// Stops at the top edge or at the list head, so at most mNumDisplayLines rows are
			// drawn.
			while (y > bounds.top && null != l) {
				final RawLine line = l.mRawLine;
				// Types 1 and 2 are outgoing (plain, italic); incoming and status both use bold
				// with the in arrow, the same fonts AddLines wraps with.
				switch (line.mType)
				{
					case 1:
						pen.setFont(mPlainFont);
						arrow = mOutArrow;
					break;

					case 2:
						pen.setFont(mItalicFont);
						arrow = mOutArrow;
					break;

					default:
						pen.setFont(mBoldFont);
						arrow = mInArrow;
					break;
				}

				// The arrow marks only a message's first display line, with its bottom on the
				// baseline.
				if (l.mOffset == 0)
					pen.drawBitmap(left + 1, y - arrow.getHeight(), arrow);
				if (0 != doSmileys)
					DrawSmileyText(pen, left + 6, y, l.mRawLine.mText, l.mOffset, l.mLength);
				else
					pen.drawText(left + 6, y, l.mRawLine.mText, l.mOffset, l.mLength);

				y -= mLineHeight;
				l = l.mPrev;
			}

			paintChildren(pen);
	}

	/**
	 * Draws text[start, start+length), replacing each smiley found by IM.FindNextSmiley with its
	 * bitmap and a fixed 12-pixel advance; text runs between smileys are drawn in the pen's font
	 * and advanced by their measured width.
	 */
	public void DrawSmileyText(Pen pen, int left, int base, String text, int start, int length)
	{
		final int end = start+length;
		int x = left;
		int y = base;
		// Puts the bitmap's bottom 2 pixels below the baseline.
		final int emoy = base-(mSmileyHeight-2);
		Font f = pen.getFont();

		final int bubsize = 12;

		int si = start;
		SmileyInfo smil = null;
		while (si<end) {
			// The previous SmileyInfo is passed back in; mStartIndex -1 means no smiley remains,
			// so the rest is drawn as text.
			smil = IM.FindNextSmiley(smil,text,si,end-si);
			if (smil.mStartIndex==-1) {
				pen.drawText(x,y,text,si,end-si);
				break;
			}
			if (smil.mStartIndex>si) {
				pen.drawText(x,y,text,si,smil.mStartIndex-si);
				x = x+f.getWidth(text,si,smil.mStartIndex-si);
			}
			pen.drawBitmap(x,emoy,smil.mBitmap);
			x += bubsize; 
			si = smil.mStartIndex+smil.mLength;
		}
	}	

	public void setSize(int width, int height)
	{
		super.setSize(width, height);
		// Breakers are rebuilt because wrap width depends on width; lines already added keep their
		// breaks.
		CreateLineBreakers(width);		
		Rect bounds = getBounds();
		bounds.inset(BORDER);
		// Integer division, e.g. 96 pixels left after the inset with line height 14 gives 6 rows.
		mNumDisplayLines = bounds.getHeight() / mLineHeight;
		setScrollbarSize(width,height);
	}

	public void setWidth(int width)
	{
		super.setWidth(width);
		CreateLineBreakers(width);
		Rect bounds = getBounds();
		bounds.inset(BORDER);
		mNumDisplayLines = bounds.getHeight() / mLineHeight;
		setScrollbarSize(width,getHeight());
	}

	public void setHeight(int height)
	{
		super.setHeight(height);
		Rect bounds = getBounds();
		bounds.inset(BORDER);
		mNumDisplayLines = bounds.getHeight() / mLineHeight;
		setScrollbarSize(getWidth(),height);
	}

	private final void setScrollbarSize(int width,int height)
	{
		mScrollbar.setSize(0,height-1);
		mScrollbar.setPosition(width-mScrollbar.getWidth(), 0);
		mScrollbar.invalidate();
	}
	
	private final void UpdateScrollbar()
	{
		// The first argument is the count of lines above the visible window, e.g. 30 lines,
		// scrolled back 4, 6 rows gives 20.
		mScrollbar.setData(mNumLines - mCurrentSelection - mNumDisplayLines, mNumDisplayLines, mNumLines);
		mScrollbar.invalidate();
	}

	// line types: 0 incoming, 1 outgoing, 2 outgoing pending, 3 status
	public void AddInput(String newtext)
	{
		// Each message is stamped with the current GMT time.
		mDate.setToday();
		AddLines(newtext, 0, mDate.getDangerTimeGMT());
	}

	public void AddOutput(String newtext)
	{
		mDate.setToday();
		AddLines(newtext, 1, mDate.getDangerTimeGMT());
	}

	public void AddOutputPending(String newtext)
	{
		mDate.setToday();
		AddLines(newtext, 2, mDate.getDangerTimeGMT());
	}

	public void AddStatus(String newtext)
	{
		mDate.setToday();
		AddLines(newtext, 3, mDate.getDangerTimeGMT());
	}
	
	/**
	 * Unlinks every display line of type 3 and its RawLine, fixing head, tail and bottom pointers
	 * for a node at either end or in the middle.
	 */
	public void RemoveStatus()
	{
		LineStart l = mHead;
		boolean isBottom = false;
		boolean pastBottom = false;

		while (null != l) {
			final RawLine line = l.mRawLine;
			// Once the walk reaches the bottom row, later removals lie between it and the tail and
			// so lower mCurrentSelection.
			if (l==mBottomDisplayLine) pastBottom = true;
			if (3 == line.mType) {

				isBottom = (l==mBottomDisplayLine);

				if (l==mHead) {
					mHead = mHead.mNext;
					if (isBottom) mBottomDisplayLine = mHead;
					if (null != mHead) mHead.mPrev = null;
					if (l==mTail) {
						mTail = mHead;
						if (null != mTail) mTail.mNext = null;
					}
				} else if (l==mTail) {
					mTail = mTail.mPrev;
					if (isBottom) mBottomDisplayLine = mTail;
					if (null != mTail) mTail.mNext = null;
					if (l==mHead) {
						mHead = mTail;
						if (null != mHead) mHead.mPrev = null;
					}
				} else {
					l.mPrev.mNext = l.mNext;
					l.mNext.mPrev = l.mPrev;
					if (isBottom) mBottomDisplayLine = l.mNext;
				}

				--mNumLines;
				mTextSize -= l.mLength;
				if (pastBottom && mCurrentSelection > 0) --mCurrentSelection;
				// Advances before dropping the RawLine; l.mNext is still valid because only its
				// neighbours were relinked.
				l = l.mNext;
				mRawLines.removeElement(line);
				UpdateScrollbar();
			} else {
				l = l.mNext;
			}
		}
	}

	void AddLines(String newtext, int linetype, int linetime)
	{
		ChatHistoryLineBreaker breaker;
		// Picks the breaker whose font matches what paint uses for this type, so measured widths
		// agree.
		switch (linetype)
		{
			case 1:
				breaker = mPlainLineBreaker; 
			break;

			case 2:
				breaker = mItalicLineBreaker;
			break;

			default:
				breaker = mBoldLineBreaker; 
			break;
		}

		breaker.SetText(newtext);

		int start = 0;
		int end = 0;
		final RawLine rawline = new RawLine(newtext, linetype, linetime);
		mRawLines.addElement(rawline);
		// Each NextLineBreak returns the absolute end of the next line, e.g. length 25 broken at
		// 12 gives fragments (0,12) and (12,13); empty text adds a RawLine with no display lines.
		while (end < newtext.length()) {
			end = breaker.NextLineBreak(start);
			final LineStart l = new LineStart(rawline, start, end - start);
			start = end;
			AddLineStart(l);
		}
		TrimForLength();
		UpdateScrollbar();
	}

	private final void AddLineStart(LineStart l)
	{
		Rect bounds = getBounds();
		boolean isAtBottom = false;

		// Records whether the view showed the newest line before this append.
		if (mBottomDisplayLine == mTail)
			isAtBottom = true;
		++mNumLines;
		mTextSize += l.mLength;
		
		bounds.inset(BORDER);
		if (null == mHead)
			mHead = mBottomDisplayLine = mTail = l;
		else {
			mTail.mNext = l;
			l.mPrev = mTail;
			mTail = l;
			// stay scrolled back when an incoming line arrives
			if (false == isAtBottom
						&& l.mRawLine.mType == 0)
				++mCurrentSelection;
			else {
				// Otherwise the view snaps to the new tail.
				mCurrentSelection = 0;
				mBottomDisplayLine = mTail;
			}
		}
	}

	private final void TrimForLength()
	{
		// trim the lines down to length
		if (null == mHead)
			return;
		RawLine rl = mHead.mRawLine, firstline = rl;
		// Drops whole oldest messages while over the limit, never the tail's message, so the
		// newest message stays even if it alone exceeds mLimit.
		while (mTextSize > mLimit && mTail.mRawLine != rl) {
			while (mHead.mRawLine == rl) {
				// When the window reaches back to the head, the bottom row and selection shift one
				// line toward the tail as the head line is removed.
				if (mNumDisplayLines >= (mNumLines - mCurrentSelection)) {
					--mCurrentSelection;
					mBottomDisplayLine = mBottomDisplayLine.mNext;
				}
				mTextSize -= mHead.mLength;
				// A next node exists because the tail belongs to a different RawLine.
				mHead.mNext.mPrev = null;
				mHead = mHead.mNext;
				--mNumLines;
			}
			mRawLines.removeElement(firstline);
			firstline = rl = mHead.mRawLine;
		}
	}

	public boolean CanScrollUp()
	{
		// E.g. 10 lines, scrolled back 4, 6 rows: 10 - 4 = 6 is not above 6, so nothing lies
		// above.
		if (mNumLines - mCurrentSelection <= mNumDisplayLines)
			return false;
		else
			return true;
	}

	public boolean CanScrollDown()
	{
		if (0 == mCurrentSelection)
			return false;
		else
			return true;
	}

	public void ScrollUp()
	{
		if (CanScrollUp()) {
			++mCurrentSelection;
			mBottomDisplayLine = mBottomDisplayLine.mPrev;
		} else
			return;

		UpdateScrollbar();
	}

	public void ScrollDown()
	{
		if (CanScrollDown()) {
			--mCurrentSelection;
			mBottomDisplayLine = mBottomDisplayLine.mNext;
		} else
			return;
		UpdateScrollbar();
	}

	public void PageUp()
	{
		// Runs mNumDisplayLines - 1 times at most, leaving one row of context from the previous
		// page.
		for (int i = mNumDisplayLines; --i > 0; ) {
			if (CanScrollUp()) {
				++mCurrentSelection;
				mBottomDisplayLine = mBottomDisplayLine.mPrev;
			} else
				break;
		}
		UpdateScrollbar();
	}

	public void PageDown()
	{
		for (int i = mNumDisplayLines; --i > 0; ) {
			if (CanScrollDown()) {
				--mCurrentSelection;
				mBottomDisplayLine = mBottomDisplayLine.mNext;
			} else
				break;
		}
		UpdateScrollbar();
	}

	/**
	 * Builds a plain-text transcript: every non-incoming message, status included, gets outLabel
	 * formatted through resource 256, incoming ones inLabel, and a newline is added where missing.
	 */
	public String GetStringValue(String outLabel, String inLabel)
	{
		final int lines = mRawLines.size();
		String me = "";
		final String melabel = StringFormat.fromRsrc(256, outLabel);
		final String heshelabel = StringFormat.fromRsrc(256, inLabel);

		for (int i = 0; i < lines; ++i) {
			final RawLine r = (RawLine) mRawLines.elementAt(i);
			if (r.mType != 0)
				me += melabel;
			else
				me += heshelabel;
			me += r.mText;
			if (!r.mText.endsWith("\n"))
				me += '\n';
		}

		return me;
	}

	/**
	 * Turns pending lines into plain outgoing ones; their breaks, computed with the italic font,
	 * stay as they were.
	 */
	public void OutputNoLongerPending()
	{
		final int lines = mRawLines.size();
		for (int i = 0; i < lines; ++i) {
			RawLine r = (RawLine) mRawLines.elementAt(i);
			if (r.mType == 2)
				r.mType = 1;
		}
	}

	private final void CreateLineBreakers(int w)
	{
		// E.g. w 200, arrows 8 and 10 wide: 200 - 2 + 4 = 202, minus 4 is 198, minus 14 is 184.
		int width = w - BORDER + 4;
		width -= BORDER + 2;
		width -= Math.max(mInArrow.getWidth(), mOutArrow.getWidth()) + 4;
		mPlainLineBreaker = new ChatHistoryLineBreaker("", mPlainFont, width, 0);
		mBoldLineBreaker = new ChatHistoryLineBreaker("", mBoldFont, width, 0);
		mItalicLineBreaker = new ChatHistoryLineBreaker("", mItalicFont, width, 0);
	}

	boolean Empty()
	{
		return (0 == mRawLines.size()) ? true : false;
	}

	public ChatHistory(int limit, int smileyheight)
	{
		mLimit = limit;
		mSmileyHeight = smileyheight;

		mPlainFont = Font.findSystemFont();
		mBoldFont = Font.findBoldSystemFont();
		mItalicFont = Font.findItalicSystemFont();
		// Line metrics come from the bold font for all three styles.
		mAscent = mBoldFont.getAscent() + mBoldFont.getDescent();
		mLineHeight = mAscent + 2;

		mDate = new Date();

		mRawLines = new Vector();
		
		mInArrow = Bitmaps.get(-7530);
		mOutArrow = Bitmaps.get(-7540);
		mScrollbar = new Scrollbar();
		// The scrollbar is a child, drawn by paintChildren after the text.
		mScrollbar.setTransparent(true);
		mScrollbar.show();
		this.addChild(mScrollbar);
	}

}
