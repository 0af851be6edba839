/*
 * A focusable calendar list row that shows either one event (an optional date/time column plus a
 * title trimmed to fit) or a date header. Constructors fill the fields and call UpdateDisplay,
 * which caches fonts, the column string, its right-align offset and the fitted title, and paint
 * draws only from those cached values. Clicks, Enter/Return and widget command -2 all go through
 * HandleClick to post the event stored by SetEvent. Open and Close switch between mOpenEventHeight
 * and the default height, show or hide the children, and ask the parent to reflow by the height
 * difference.
 */
package apps.calendar;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.IconGallery;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.DateFormat;
import danger.util.format.StringFormat;

class EventListItem extends Container implements CalendarEvents, Resources, SystemStrings, BitmapIDs {
	/**
	 * Static, so all items share one time font, loaded lazily by the first UpdateDisplay call that
	 * sees it null.
	 */
	static Font mTimeFont;
	static final int kDefaultEventHeight = 12;
	static final int kDefaultDateHeight = 14;
	static final int kOpenEventHeight = 102;
	static final int LEFT_MARGIN = 3;
	static final int CORNER_RADIUS = 5;
	/**
	 * Bit flags combined in mDisplayFlags; both set means the column shows date then time.
	 */
	final static int kFlag_ShowTime = 0x01;
	final static int kFlag_ShowDate = 0x02;
	EventRecord mEvent;
	Date mDate;
	Listener mListener;
	int mEventType;
	int mEventData;
	Object mEventArg;
	String mDrawString;
	Font mTitleFont;
	int mTitleAscent;
	String mEventTimeString;
	/**
	 * Pixels added to the column's x so the time string ends at mEventTimeMaxWidth, right-aligning
	 * it.
	 */
	int mEventTimeOffset;
	Bitmap mIcon;
	/**
	 * IsOpen compares the current height to this value, and Open resizes to it.
	 */
	int mOpenEventHeight;
	// Details...
	ImageView	mIconView;
	StaticText	mDateText;
	StaticText	mTimeText;
	StaticTextBox	mTitleTextBox;
	/**
	 * Three slots each, allocated in initFields and filled by LayoutDetailView at its index.
	 */
	ImageView[] mDetails_Icons;
	StaticTextBox[] mDetails_TextBoxes;
	Button	mDiscardButton;
	Button	mEditButton;
	Button	mCloseButton;
	int		mDisplayFlags;
	int mEventTimeMaxWidth;
	int mEventTimeAscent;
	/**
	 * Reusable scratch objects: mWorkDate is overwritten with today in the header branch, and
	 * mWorkRect receives the bounds in paint.
	 */
	Date mWorkDate;
	Rect mWorkRect;

	/**
	 * Sets up the listener to receive an event
	 * when this view is clicked upon.
	 *
	 * @param listener The listener to receive the event.
	 * @param eventType The event type.
	 * @param eventData The data for the event.
	 * @param eventArg An optional object for the event.
	 */
	final void SetEvent(Listener listener, int eventType, int eventData, Object eventArg)
	{
		mListener = listener;
		mEventType = eventType;
		mEventData = eventData;
		mEventArg = eventArg;
	}
		
	/** A notification will be sent to the view window's owner	*/
	private final void SendEvent()
	{
		sendEventToWindow(new Event(mListener, mEventType, 0, mEventData, mEventArg));
	}

	final void UpdateDisplay()
	{
		if (mEvent != null) {
			// Type 2 events get a bold title and a date-only column.
			Font titleFont = (mEvent.Type()==2) ?
					Font.findBoldSystemFont() : Font.findSystemFont();
			// Ascent is refreshed only when the font changes.
			if (mTitleFont != titleFont) {
				mTitleFont = titleFont;
				mTitleAscent = mTitleFont.getAscent();
			}
			if (mTimeFont == null) {
				mTimeFont = Font.findFont("HamiltonCond6");
				mEventTimeAscent = mTimeFont.getAscent();
			}
			mDate = mEvent.StartDate();
			// Icon values start at 1, so 0 means no icon; the gallery index is one less, and a
			// null lookup falls back to the large calendar icon.
			if (mEvent.Icon() != 0) {
				mIcon = IconGallery.getIcon(1, 1, mEvent.Icon() - 1);
				if (mIcon == null)
					mIcon = Calendar.mIcon_Large;
			} else {
				mIcon = Calendar.mIcon_Large;
			}

			if (mEvent.Type()==2) {
				mEventTimeString = null;
				mEventTimeOffset = 0;

				// If display flags have date, compute width of date
				// and set offset (just one space between)
				if ((mDisplayFlags & kFlag_ShowDate) != 0) {
					mEventTimeString = mEvent.StartDate().getShortDateString();
					mEventTimeMaxWidth = mTimeFont.getWidth("00/00/00 ");
					mEventTimeOffset = mEventTimeMaxWidth - mTimeFont.getWidth(mEventTimeString);
				}
			} else {
				// Each flag reserves one "00/00/00 " template width, so both flags reserve twice
				// that width.
				mEventTimeMaxWidth = 0;
				if ((mDisplayFlags & kFlag_ShowTime) != 0) 
					mEventTimeMaxWidth += mTimeFont.getWidth("00/00/00 ");
				if ((mDisplayFlags & kFlag_ShowDate) != 0) 
					mEventTimeMaxWidth += mTimeFont.getWidth("00/00/00 ");
	
				Date eventStart = mEvent.StartDate();
				// A space is inserted only when a date already precedes the time.
				mEventTimeString = "";
				if ((mDisplayFlags & kFlag_ShowDate) != 0) 
					mEventTimeString += eventStart.getShortDateString();
				if ((mDisplayFlags & kFlag_ShowTime) != 0) {
					if (mEventTimeString.length() > 0)
						mEventTimeString += ' ';
					mEventTimeString += eventStart.getTimeString();
				}
				mEventTimeOffset = mEventTimeMaxWidth - mTimeFont.getWidth(mEventTimeString);
			}
			// Title width is what remains after the column and margins, e.g. 240 wide with a 40 px
			// column gives 240-40-3-5 = 192.
			int	maxTextWidth = getWidth() - mEventTimeMaxWidth - LEFT_MARGIN - CORNER_RADIUS;
			mDrawString = StringUtils.makeDisplayString(mEvent.Title(), maxTextWidth, mTitleFont);
		} else if (mDate != null) {
			if (mTitleFont == null) {
				mTitleFont = Font.findBoldSystemFont();
				mTitleAscent = mTitleFont.getAscent();
			}
			// This aliases mWorkDate, so setToday overwrites the scratch date.
			Date today = mWorkDate;
			today.setToday();
			mDrawString = GetUpcomingDateString(today, mDate);
		}
	}
	String GetUpcomingDateString(Date today, Date eventDate) {
		String retval = null;
		// Formats the date with resource 58; a day difference of 0 or 1 wraps it with resource 59
		// or 60, and any other difference keeps the plain string.
		retval = DateFormat.fromRsrc(58, eventDate);
		int days = eventDate.getDaysBetween(today);
		switch (days) {
			case 0 :
				retval = StringFormat.fromRsrc(59, retval);
				break;
			case 1 :
				retval = StringFormat.fromRsrc(60, retval);
				break;
			default :
				break;
		}
		return retval;
	}

	final void UpdateDisplay(EventRecord newEvent)
	{
		mEvent = newEvent;
		UpdateDisplay();
	}
	/**
	 * Places an icon and an auto-resizing text box below lastView and returns the box so the next
	 * row can chain below it; index must be 0 to 2.
	 */
	View LayoutDetailView(int index, int margin, View lastView, Bitmap bmp, String str)
	{
		int icon_lmarg = 10;
		int txt_lmarg = 20;
		ImageView icon = new ImageView(bmp);
		addChild(icon);
		// Center the icon horizontally around icon_lmarg
		Layout.positionBelow(icon, lastView, margin + (icon_lmarg - bmp.getWidth()/2), 1);
		mDetails_Icons[index] = icon;

		margin += txt_lmarg;
		StaticTextBox txtbox = new StaticTextBox();
		Layout.positionBelow(txtbox, lastView, margin, 3);
		txtbox.setHasBorder(false);
		txtbox.setWidth(getWidth() - margin - 8);
		txtbox.setAutoResize(true);
		txtbox.setText(str);
		addChild(txtbox);
		mDetails_TextBoxes[index] = txtbox;
		lastView = txtbox;
		return lastView;
    }

	/**
	 * The open layout is used only for event rows whose height equals the open height.
	 */
	public void paint(Pen pen) {
		Rect rect = mWorkRect;
		getBounds(rect);

		if (mEvent != null && IsOpen()) {
			PaintOpen(pen, rect);
		} else {
			PaintClosed(pen, rect);
		}
	}
	/**
	 * Draws a grey rounded frame with a white inner panel that stops 18 px above the bottom, then
	 * draws the children on top.
	 */
	void PaintOpen(Pen pen, Rect rcBounds) {
		pen.setColor(0xcccccc);
		pen.fillRoundRect(0, 1, rcBounds.right, rcBounds.bottom, 5, 5);
		pen.setColor(0xffffff);
		pen.fillRoundRect(2, 3, rcBounds.right - 2, rcBounds.bottom - 18,
					5,5);
		paintChildren(pen);
	}
	void PaintClosed(Pen pen, Rect rcBounds) {
		int labelColor = 0;
		int x = rcBounds.left;
		int y = rcBounds.top;

		// Three backgrounds are possible: the focused highlight, a rounded header fill when there
		// is no event, or a plain event fill.
		if (isFocused()) {
			pen.setColor(mStyle.getBackgroundColor(true, true));
			pen.fillRoundRect(x, y, rcBounds.right, rcBounds.bottom, CORNER_RADIUS, CORNER_RADIUS);
			labelColor  =  mStyle.getLabelColor(true, true);
		} else if (mEvent == null) {
			pen.setColor(mStyle.getColor(28));
			pen.fillRoundRect(x, y, rcBounds.right, rcBounds.bottom, CORNER_RADIUS, CORNER_RADIUS);
			labelColor = mStyle.getLightTextColor(false);
		} else {
			pen.setColor(mStyle.getBackgroundColor(true, false));
			pen.fillRect(x, y, rcBounds.right, rcBounds.bottom);
			labelColor  =  mStyle.getLabelColor(true, false);
		}

		// Centres text vertically, e.g. height 12 and ascent 10 give 6 + 5 - 1 = 10.
		int baseline = (rcBounds.getHeight() >> 1 ) + (mTitleAscent >> 1 ) - 1;
		x += LEFT_MARGIN;
		if (mEventTimeString != null) {
			pen.setFont(mTimeFont);
			pen.setColor(mStyle.getLightTextColor(isFocused()));
			pen.drawText(x + mEventTimeOffset, baseline, mEventTimeString);
			// The title starts after the full reserved column plus a 5 px gap.
			x += mEventTimeMaxWidth + 5;
		}
		pen.setFont(mTitleFont);
		pen.setColor(labelColor);
		pen.drawText(x, baseline, mDrawString);
	}

	public boolean receiveEvent(Event evt)
	{
		// Type 117 closes the item and is consumed.
		if (evt.type == 117) {
			Close();
			return true;
		} else {
			return super.receiveEvent(evt);
		}
	}

    public boolean eventWidgetUp(int command, Event evt)
    {
		if (command == -2) {
			// If the item is open and a child accepts the event, then return false and let
			// the focused child item handle the event.  If the focused child didn't accept
			// the event, then we go ahead and do the default open or close event.
			//
			if (IsOpen() && super.eventWidgetUp(command, evt)) 
				return false;

			// Only posts the configured event and does not resize this item.
			HandleClick();
			return true;
		}
		return super.eventWidgetUp(command, evt);
	}

    public boolean eventKeyUp(char ch, Event evt)
    {
		switch(ch) {
			case '\n' :
			case '\r' :
				HandleClick();
				return true;
			default :
				// Other keys return false without going to the superclass.
				return false;
		}
	}	

	void HandleClick()
	{
		SendEvent();
	}
	void Open() {
		int prevHeight = getHeight();
		int nextHeight = mOpenEventHeight;
		setHeight(nextHeight);
		// The height is read back after setHeight, so the reflow delta is based on the actual
		// resulting height.
		int newHeight = getHeight();
		showAllChildren();
		// Focus goes to the close button, which keepRectInView and getInterestingRect rely on.
		setFocusedChild(mCloseButton);
		if (prevHeight != newHeight) {
			View parent = getParent();
			try {
				parent.reflowChildren(this, newHeight - prevHeight);
			} catch (NullPointerException e) {	}
		}
	}
	void Close() {
		int prevHeight = getHeight();
		// Focus is cleared before the children are hidden.
		setFocusedChild(null);
		hideAllChildren();
		setHeight(kDefaultEventHeight);
		int newHeight = getHeight();
		if (prevHeight != newHeight) {
			View parent = getParent();
			try {
				parent.reflowChildren(this, newHeight - prevHeight);
			} catch (NullPointerException e) {	}
		}
	}
	boolean IsOpen() {
		return getHeight() == mOpenEventHeight;
	}

	public boolean willFocusWithin(Rect rect)
	{
		// Reject rects lying outside this item, allowing 8 pixels of slack on each side
		if (((rect.top + 8) > (getTop() + getHeight())) ||
				((rect.bottom - 8) < (getTop())))
		{
			return false;
		} else {
			return true;
		}
	}

	public boolean keepRectInView(View focusedChild, Rect r) 
	{
		// When open and focused, the rect is converted to parent coordinates and passed straight
		// to the parent instead of to super.
		if (isFocused() && mCloseButton != null && mCloseButton.isVisible()) {
			View parent = getParent();
			if (parent != null) {
				r.translate(getLeft(), getTop());
				return parent.keepRectInView(focusedChild, r);
			}
		}
		return super.keepRectInView(focusedChild, r);
	}

	public Rect getInterestingRect(Rect r)
	{
		if (mCloseButton != null && mCloseButton.isVisible()) 
			return mCloseButton.getInterestingRect(r);
		else
			return super.getInterestingRect(r);
	}

	/**
	 * Must run first in both constructors, because paint and LayoutDetailView rely on these
	 * objects.
	 */
	private final void initFields()
	{
		mDetails_Icons = new ImageView[3];
		mDetails_TextBoxes = new StaticTextBox[3];
		mEventTimeMaxWidth = 0;
		mEventTimeAscent = 0;
		mWorkRect = new Rect();
	}

	EventListItem(EventRecord item, int displayFlags)
	{
		initFields();
		setAcceptFocus(true);
		setSize(Screen.getWidth(), kDefaultEventHeight);
		mEvent = item;
		// mDate is not set here; UpdateDisplay takes it from the event's start date.
		mWorkDate = new Date(item.StartDate());
		mDisplayFlags = displayFlags;
		UpdateDisplay();
	}

	EventListItem(Date date)
	{
		initFields();
		setAcceptFocus(true);
		setSize(Screen.getWidth(), kDefaultDateHeight);
		mDate = new Date(date);
		mWorkDate = new Date(date);
		// With mEvent null, UpdateDisplay takes the header branch and mEventTimeString stays null.
		mDisplayFlags = 0;
		UpdateDisplay();
	}
}
