/*
 * A focusable list control that draws each entry as a right-aligned label column followed by the
 * entry's text, highlighting the entry at index mValue while the control has focus. Entries live
 * in mListItems. When auto-resize is on, adding or removing entries resizes the control to fit
 * every row; otherwise only as many rows as fit the height are drawn, chosen around the selection.
 * Navigation widgets move mValue. Selection, removal and a held press are reported by changing the
 * control's own event and sending it to the window, so the owner decides what to do.
 */
package apps.contacts;

import danger.app.Event;
import danger.ui.Control;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

import java.util.Vector;

public class LabelListView extends Control {

	static final int kBorderRoundCorner		= 3;
	/**
	 * Width in pixels of the label column. Labels are truncated to this width and right-aligned
	 * against its edge, and item text starts 6 pixels past it.
	 */
	static final int kLabelMargin			= 50;
	
	Font mFont;
	Vector mListItems;
	int mNumDisplayLines;
	int mLeftMargin;
	int mTopMargin;
	int mRightMargin;
	int mBottomMargin;
	/**
	 * Height of one row, set by RecalcDisplayArea and used both for painting and for the
	 * auto-resize height.
	 */
	int mLineHeight;
	
	Font mLabelFont;
	
	/**
	 * When set, the next select-widget release is swallowed instead of selecting, and that release
	 * clears the flag.
	 */
	boolean mIgnoreWidgetUp;	
	boolean mAutoResize;

	// ---------------------
	// public AddItem(...)
	// ---------------------
	public final void AddItem(String pLabel, String pText) {
		LabelListItem pItem = new LabelListItem(pLabel, pText);
		
		mListItems.addElement(pItem);
		
		if (mAutoResize) {
			DoAutoResize();
		}
	}
	
	public void SetItem(int index, String mLabel, String mText) {
		LabelListItem pItem = (LabelListItem)mListItems.elementAt(index);

		if (pItem != null) {
			pItem.mLabel = mLabel;
			pItem.mText = mText;
			// Clearing the cached truncated text makes DrawListItem truncate the new text on the
			// next paint.
			pItem.mDrawString = null;
		}
	}
	
	public void RemoveItem(int index) {
		mListItems.removeElementAt(index);

		int nSize = mListItems.size();
		// Keeps the selection inside the list after a removal. Removing the last of three items
		// with mValue at 2 leaves mValue at 1, and emptying the list leaves it at -1.
		if (mValue >= nSize) {
			mValue = nSize - 1;
		}
		
		if (mAutoResize) {
			DoAutoResize();
		}
	}
	
	public void RemoveAllItems() {
		mListItems.removeAllElements();
		mValue = -1;

		if (mAutoResize) {
			DoAutoResize();
		}
	}
	
	public int GetItemCount() {
		return mListItems.size();
	}

	public final String GetItemText(int index) {
		if (index < 0) {
			return null;
		}
		
		if (index > mListItems.size()-1){
			return null;
		}
		
		LabelListItem pItem = (LabelListItem)mListItems.elementAt(index);
	
		return pItem.mText;
	}
	
	int FirstVisibleEntry() {
		int nFirst = 0;
		// Centers the selection in the visible rows when possible. With 5 display lines, 10 items
		// and mValue 8, 8+2 >= 10, so the first row is 5 and items 5 to 9 show. With mValue 4, the
		// first row is 2.
		if (mValue <= (mNumDisplayLines/2)) {
			nFirst = 0;
		} else {
			int nSize = mListItems.size();
			
			if ((mValue + (mNumDisplayLines/2)) >= nSize) {
				nFirst = nSize - mNumDisplayLines;
			} else {
				nFirst = mValue - (mNumDisplayLines/2);
			}
		}
		
		// Covers the case of fewer items than display lines, where nSize - mNumDisplayLines would
		// be negative.
		if (nFirst < 0) {
			nFirst = 0;
		}
		
		return nFirst;
	}
	
	protected void PaintBackground(Pen pen, Rect rect) {
		super.paint(pen);
		drawIdleBox(pen, rect, true);
	}
	
	public final void paint(Pen pen) {
		Rect rect = getBounds();
		
		int nSize = mListItems.size();
		boolean bEnabled = isFocused();
		
		PaintBackground(pen, rect);
		
		pen.setFont(mFont);
		
		int nStart = FirstVisibleEntry();
		int nEnd = nStart + mNumDisplayLines;
		if (nEnd > nSize) {
			nEnd = nSize;
		}

		rect.left = mLeftMargin;
		rect.top = mTopMargin;
		rect.right = getWidth() - mRightMargin;
		rect.bottom = rect.top + mLineHeight;
		int nViewTop = pen.getVisibleTop(),
			nViewBottom = pen.getVisibleBottom();
		
		for (int nItem = nStart; nItem < nEnd; nItem++) {
			// Rows outside the pen's visible area are not drawn, but the rectangle still advances
			// so later rows land at the right offset.
			if (rect.bottom >= nViewTop && rect.top <= nViewBottom) {
				LabelListItem pItem = (LabelListItem)mListItems.elementAt(nItem);
				
				boolean bSelected = false;
				if (bEnabled && nItem == mValue) {
					bSelected = true;
				}
				DrawListItem(pen, pItem, rect, bSelected);
			}
			rect.translate(0, mLineHeight);
		}
	}	
	
	public void takeFocus(boolean reverse) {
		if (reverse) {
			// Entering in reverse selects the first item; otherwise the last item is selected.
			mValue=0;
		}
		else {
			mValue = (mListItems.size()-1);
		}
		super.takeFocus(reverse);
	}
	
	
	/**
	 * An empty list reports itself as not focusable.
	 */
	public boolean isFocusable() {
		boolean ret=false;
		
		if (super.isFocusable()) {
			if (mListItems.size() > 0) {
				ret=true;
			}
		}
		return(ret);
	}

	
	public Rect getInterestingRect(Rect r) {
		getBounds(r);
		return(r);
	}
	
	public void DrawListItem(Pen pen, LabelListItem pItem, Rect rect, boolean bSelected) {
		if (bSelected) {
			pen.setColor(mStyle.getBackgroundColor(true,true));
			pen.fillRoundRect(rect, kBorderRoundCorner, kBorderRoundCorner);		
		}
		
		pen.setColor(mStyle.getLabelColor(isEnabled(), bSelected));
		
		// The label is truncated to the column width, and its drawn width is then subtracted from
		// the column edge so that labels line up on the right.
		String strDrawString = StringUtils.truncate(pItem.mLabel,kLabelMargin,mLabelFont,2);
		
		pen.setFont(mLabelFont);
		int scratch1 = mLabelFont.getWidth(strDrawString);
		int targetX = rect.left+kLabelMargin-scratch1;
		int targetY = rect.top + mLabelFont.getAscent();
		
		pen.drawText(targetX, targetY, strDrawString);
		
		int nLeft = rect.left + kLabelMargin + 6;
		// the truncated text is cached until the item changes
		if (pItem.mDrawString == null) {
			pItem.mDrawString = StringUtils.truncate(pItem.mText,(rect.getWidth() - nLeft),mFont,2);
		}
		
		pen.setFont(mFont);
		
		pen.drawText(nLeft, rect.top + mFont.getAscent(), pItem.mDrawString);
	}
	
	void RecalcDisplayArea() {
		int nHeight = getHeight();
		nHeight = nHeight - mTopMargin - mBottomMargin;
		// Example: ascent 10 and descent 3 give 14-pixel rows, so a 60-pixel height with no
		// margins holds 4 whole rows and the remainder is unused.
		mLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
		mNumDisplayLines = nHeight/mLineHeight;
	}
	
	public boolean eventWidgetDown(int widget, Event e) {
		switch (widget) {
			// Both widget codes move the highlight forward. On the last item the event falls
			// through to the superclass.
			case -8:
			case -1: {
				if (AdvanceHilite()) {
					return true;
				}
				break;
			}
			case -6: {
				if (ReverseHilite()) {
					return true;
				}
				break;
			}
		}
		
		return super.eventWidgetDown(widget, e);
	}

	public final boolean eventWidgetUp(int widget, Event e) {
		boolean bHandled = false;
		
		switch (widget) {
			case -2: {
				if (!mIgnoreWidgetUp) {
					Select();
					bHandled=true;
				}
				else {
					mIgnoreWidgetUp=false;
				}
				break;
			}
			case -1: {
				if (ReverseHilite()) {
					bHandled=true;
				}
				break;
			}
		}
		
		if (bHandled) {
			return (true);
		} else {
			return super.eventWidgetUp(widget, e);
		}
	}
	
	public boolean eventWidgetHeld(int widget, Event e) {
		if (widget == -2) {
			Event parent;
			parent = getEvent();
			if (parent != null) {
				
				// A held press re-sends the control's event with this what code, and the press is
				// consumed even when no event is attached.
				parent.what = -9;
				sendEventToWindow( parent);

			}
			return true;
		}
		return super.eventWidgetHeld(widget, e);
	}
	
	public boolean eventKeyUp(char key, Event event) {
		if ('\r'==key) { // SelectAction
			Select();
			return true;
		}
		else if ('\b'==key) { // DeleteAction
			Remove();
			return true;
		}
		return false;
	}
	
	boolean AdvanceHilite() {
		if (mValue < (mListItems.size()-1)) {
			mValue++;
			// Any exception here, such as from a missing parent, is swallowed. When the parent
			// does not scroll the control into view, the control repaints itself to show the new
			// highlight.
			try {
				if (!getParent().keepRectInView(this, getInterestingRect())) {
					invalidate();
				}
			} catch (Exception ex) {}
			return true;
		}
		return false;
	}
	
	boolean ReverseHilite() {
		if (mValue > 0) {
			mValue--;
			try {
				if (!getParent().keepRectInView(this, getInterestingRect())) {
					invalidate();
				}
			} catch (Exception ex) {}
			return true;
		}
		return false;
	}
	
	void Remove() {
		LabelListItem pItem;
		
		pItem = (LabelListItem)mListItems.elementAt(mValue);
		
		if (pItem != null) {
			Event parent = getEvent();
			if (parent != null) {
				
				// Removal is reported by shifting the event type by 50 and clearing its argument,
				// which leaves the deletion to the owner.
				parent.type += 50;
				parent.argument = null;
				sendEventToWindow( parent);
			}
		}
	}
	
	void Select() {
		LabelListItem pItem;
		
		pItem = (LabelListItem)mListItems.elementAt(mValue);
		
		if (pItem != null) {
			
			Event parent = getEvent();
			if (parent != null) {
				// Selection is reported by re-sending the control's event with this what code.
				parent.what = -7;
				sendEventToWindow( parent);
				
			}
		}
		
	}
	
	public void SetFont(Font pFont) {
		mFont = pFont;
		
		if (mAutoResize) {
			DoAutoResize();
		} else {
			RecalcDisplayArea();
		}
	}

	public void setSize(int inWidth, int inHeight) {
		super.setSize(inWidth, inHeight);
		RecalcDisplayArea();
	}
	
	public final void AutoResize(boolean bDoIt) {
		mAutoResize = bDoIt;
		if (mAutoResize == true) {
			DoAutoResize();
		}
	}
	
	public final boolean AutoResize() {
		return mAutoResize;
	}
	
	void DoAutoResize() {
		int nHeight = getHeight();
		
		Rect rect = new Rect();
		CalcListSize(rect);
		
		// Sets the height to hold every item, then passes the parent the change in height.
		setHeight(rect.getHeight());
		RecalcDisplayArea();
		
		if (getParent() != null) {
			getParent().reflowChildren(this, getHeight() - nHeight);
		}
	}	
	
	void CalcListSize(Rect rect) {
		rect.top = 0;
		rect.left = 0;
		rect.right = getWidth();
		// Example: 3 items, 14-pixel rows and top and bottom margins of 2 give a height of 46.
		rect.bottom = rect.top + (mListItems.size() * mLineHeight) + mTopMargin + mBottomMargin;
	}
	
	public boolean willFocusWithin(Rect r) {
		// Refuses when less than one row of the rectangle would overlap the control, either
		// because its top plus a row is past the bottom or its bottom minus a row is above the
		// top.
		if ((r.top + mLineHeight) > (getTop()+getHeight())) {
			return false;
		}
		if ((r.bottom - mLineHeight) < getTop()) {
			return false;
		}
		return true;
	}

	public boolean keepRectInView(View control, Rect rect) {
		if (isFocused()) {
			View parent = getParent();
			if (parent != null) {
				// While focused, the rectangle is moved into the parent's coordinates and the
				// request is passed up so that enclosing views can scroll.
				rect.translate(getLeft(), getTop());
				return parent.keepRectInView(control, rect);
			}
		}
		return super.keepRectInView(control, rect);
	}	
		
	private final void initFields() {
		mNumDisplayLines = 0;
		mLeftMargin = 0;
		mTopMargin = 0;
		mRightMargin = 0;
		mBottomMargin = 0;
		mLineHeight = 0;
		mIgnoreWidgetUp = false;
	}
	

	public LabelListView() {
        initFields( );

		mListItems = new Vector();
		
		// Item text uses the bold system font and labels use the plain one.
		mFont = Font.findBoldSystemFont();
		mLabelFont = Font.findSystemFont();
	}

}
