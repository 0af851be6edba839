/*
 * Shows one contact phone record as a focusable row: the label right-aligned in a fixed left
 * column, the bold number after it, and the ring tone name at the right edge if one is set. The
 * constructor only stores the record and the shared baseline. onAddedToParent then runs Set, which
 * fits all three strings to the current width, and sizes the row to one line of the number font.
 * paint draws the cached strings, and willFocusWithin lets focus land only when at least 12 pixels
 * of the row are visible.
 */
package apps.contacts;

import danger.audio.ToneGallery;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

class PhoneNumberView extends View
{
    /**
     * The number starts at x = 56; the label is fitted to 50 pixels and ends 6 pixels left of it,
     * so the two never overlap.
     */
    static final int kLabelMargin = 56;
    /**
     * Width kept for the ring tone name at the right edge; when a tone is shown, the number loses
     * this width plus a 4 pixel gap.
     */
    static final int kRingToneMargin = 80;

    /**
     * Kept from the constructor until onAddedToParent, because Set needs the view's width and only
     * runs from there.
     */
    ContactPhoneRecord mRecord;
    int mLabelWidth;
    /**
     * Ascent of the number font, used as the y of all three strings so they share one baseline.
     */
    int mBaseLine;
    String mLabelDrawString;
    String mNumberDrawString;
    String mRingToneDrawString;
    /**
     * The label and ring tone use the plain system font and the number uses the bold one; these
     * fonts feed both the truncation widths in Set and the drawing in paint.
     */
    Font mLabelFont = Font.findSystemFont();
    Font mNumberFont = Font.findBoldSystemFont();
    Font mRingToneFont = Font.findSystemFont();
    /**
     * Scratch rects for willFocusWithin, created on first use and reused on later calls.
     */
    Rect mWindowRect;
    Rect mWillFocusRect;

    public void onAddedToParent()
    {
	// Set reads getWidth(), so the strings are fitted to the width at this moment; a later width
	// change is not reflected until Set runs again.
	Set(mRecord);
	// One line of the bold font plus a pixel, e.g. ascent 12 and descent 3 give a height of 16.
	int height = mNumberFont.getAscent() + mNumberFont.getDescent() + 1;
	setSize(getWidth(), height);
	show();
    }

    /**
     * On a null record, label or number, the NullPointerException is caught, and any field not yet
     * reached keeps its old value. Example for a width of 240: with no tone the number gets 240 -
     * 56 = 184 pixels; with a tone it gets 184 - 84 = 100.
     */
    void Set(ContactPhoneRecord r)
    {
	try
	{
	    mLabelDrawString = StringUtils.truncate(CardWindow.canonicalLabel(r.GetLabel()), kLabelMargin-6, mLabelFont,
						    2);
	    mLabelWidth = mLabelFont.getWidth(mLabelDrawString);
	    int maxNumberWidth = getWidth()-kLabelMargin;
	    // A null ring tone and a tone whose ID is 0 are treated the same: there is no tone column
	    // and the number keeps the full width.
	    int ringToneID = 0;
	    if (r.mPhoneRingTone != null)
	    {
		ringToneID = r.mPhoneRingTone.getID();
	    }
	    if (ringToneID != 0)
	    {
		mRingToneDrawString = StringUtils.truncate(ToneGallery.getNameFromID(ringToneID), kRingToneMargin, mRingToneFont,
							   2);
		maxNumberWidth -= kRingToneMargin + 4;
	    }
	    else
		mRingToneDrawString = null;
	    mNumberDrawString = StringUtils.truncate(r.mPhoneNumber, maxNumberWidth, mNumberFont,
						     4);
	}
	catch (NullPointerException e)
	{
	    // Contact data was invalid -- don't display.
	}
    }

    public void paint(Pen pen)
    {
	// The rounded highlight is drawn first so the text is painted over it.
	if (isFocused())
	{
	    pen.setColor(mStyle.getBackgroundColor(true, true));
	    pen.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
	}
	try
	{
	    pen.setColor(mStyle.getLabelColor(true, isFocused()));
	    pen.setFont(mLabelFont);
	    // Right-aligns the label to end at x = 50, e.g. a 30 pixel label is drawn from x = 20.
	    pen.drawText(kLabelMargin-mLabelWidth-6, mBaseLine, mLabelDrawString);
	
	    pen.setFont(mNumberFont);
	    pen.drawText(kLabelMargin, mBaseLine, mNumberDrawString);
	    if (mRingToneDrawString != null)
	    {
		pen.setFont(mRingToneFont);
		pen.drawText(getWidth()-kRingToneMargin, mBaseLine, mRingToneDrawString);
	    }
	}
	catch (NullPointerException e)
	{
	    // Contact data was invalid -- don't display.
	}
    }

    /**
     * The caller's rect is changed in place: it is converted from parent to window coordinates and
     * clipped to the window. Example: if the row spans 100..120 in window coordinates, a visible
     * area starting at 110 (more than 108) returns false, one ending at 111 (less than 112)
     * returns false, and one spanning 0..300 returns true.
     */
    public boolean willFocusWithin(Rect rect)
    {
	// Is the area at least 12 pixels of the encosing frame?
	if (mWindowRect == null)
	    mWindowRect = new Rect();
	Rect window = getWindow().getBounds(mWindowRect);
	getParent().localToWindow(rect);
	rect.clip(rect, window);

	if (mWillFocusRect == null)
	    mWillFocusRect = new Rect();
	Rect willFocus = getBounds(mWillFocusRect);
	// Both rects must be in window coordinates before the edges are compared.
	localToWindow(willFocus);

	if (rect.top > (willFocus.bottom-12))
	    return false;
	else
	if (rect.bottom < (willFocus.top+12))
	    return false;
	else
	    return true;
    }

    PhoneNumberView(ContactPhoneRecord r)
    {
	// Taken from the number font so the baseline matches the height set in onAddedToParent.
	mBaseLine = mNumberFont.getAscent();
	mRecord = r;
	setAcceptFocus(true);
    }
}
