/*
 * Displays a tree of page chunks and turns widget, wheel and key input into BrowserEvent objects.
 * Each event goes first to the focused chunk, or to the page root if nothing is focused, and then
 * up through its parents; if no chunk handles it, the view scrolls or moves focus instead.
 * Scrolling moves the view origin, so the page Y offset is always the negated vertical origin. A
 * focus change is staged in mNewFocus and takes effect only in ChangeFocus, which notifies the old
 * and new chunks, swaps the native control child and repaints both selection areas. Init must run
 * before other calls because they reuse its scratch rects, point and event.
 */
package apps.browser;

import apps.browser.chunk.Chunk;
import apps.browser.chunk.FormImageSubmitChunk;
import apps.browser.chunk.FormListChunk;
import apps.browser.chunk.FormMultiselectChunk;
import apps.browser.chunk.FormTextBoxChunk;
import apps.browser.chunk.ImageChunk;
import apps.browser.chunk.ImageRegionChunk;
import apps.browser.chunk.NamedAnchorChunk;
import apps.browser.chunk.PageChunk;
import apps.browser.chunk.TextChunk;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Container;
import danger.ui.Control;
import danger.ui.EditText;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.UIException;
import danger.ui.View;
import danger.util.StringUtils;

/**
 * This implements the BrowserView, which is a View contained in the BrowserWindow
 * Responsible for drawing the rendered page.
 */

public class BrowserView
extends Container
{
	/**
	 * Negative inset applied to image, image-region and list-style chunk boxes so the selection
	 * frame drawn outside the box is repainted too.
	 */
	public static final int SELECTION_RECT_BORDER = 3;

	static final int HOT_ZONE_BORDER = 30; // pixels from top/bottom of view inside which a new focus causes a scroll
	static final int SCROLL_CAP = 60; // largest amount to smart scroll forward/backward
	static final int LINE_SCROLL_HEIGHT = 10; // size of a single scroll in pixels

	static final int PAGE_SCROLL_OVERLAP = 10; // number of pixels to leave overlap when scrolling

	/**
	 * Added as a child when its chunk gains focus and removed on focus loss or page change; held,
	 * pulse and shortcut input is forwarded to it only when it is an EditText.
	 */
	Control mActiveNativeControl;
	/**
	 * Set by any Scroll that moves the origin; nothing in this class clears it.
	 */
	boolean mScrolled;
	/**
	 * Scratch rects shared by many methods. ChangeFocus keeps the new focus box in mTempRect and
	 * the old one in mTempRect2 so both survive until they are invalidated.
	 */
	private Rect mTempRect;
	private Rect mTempRect2;
	private Point mPointOrigin;
	/**
	 * Reused for the focus-lost (type 10) and focus-gained (type 11) notifications sent to chunks.
	 */
	private BrowserEvent mTempEvent;
	PageChunk	mPage;
	/**
	 * Committed focus; mNewFocus is only a candidate until ChangeFocus accepts it.
	 */
	private Chunk mFocus;
	private Chunk mNewFocus;
	private Rect mDirtyRect;

	void Init() {
		setAcceptFocus(true);
		mTempRect		= new Rect(0,0,0,0);
		mTempRect2		= new Rect(0,0,0,0);
		mPointOrigin	= new Point();
		mTempEvent		= new BrowserEvent();
	}

	public PageChunk GetPage() { return mPage; }

	/**
	 * Drops any focus and native control, then scrolls so the named anchor's top edge is at the
	 * top of the view. An empty or unknown anchor scrolls to offset 0.
	 */
	void SetPage(PageChunk page, String anchorString)
	{
		mPage = page;
		mFocus = null;
		mNewFocus = null;

		RemoveNativeFormControl();

		if (!StringUtils.isEmpty(anchorString)) {
			NamedAnchorChunk anchor = mPage.findAnchor(anchorString);
			if (anchor != null) {
				anchor.getPageCoordBoundingBox(mTempRect);
				SetPageYOffset(mTempRect.top);
			} else
				SetPageYOffset(0);
		} else
			SetPageYOffset(0);

		InvalidateRect(null);
	}

	
	void RemoveNativeFormControl()
	{
		if (childCount() > 0) {
			removeAllChildren();
		}
		SetActiveNativeControl(null);
	}

	/**
	 * Only stages the candidate; it has no effect until ChangeFocus runs.
	 */
	void SetFocusObject(Chunk focusObject) { mNewFocus = focusObject; }
	public Chunk GetFocusObject() { return mFocus; }

	public int GetWindowWidth() { return (getWidth()); }
	public int GetWindowHeight() { return (getHeight()); }
	public int GetPageWidth()
	{ 
		if (mPage != null) 
			return mPage.getWidth();
		else 
			return 0;
	}

	/**
	 * Adds LINE_SCROLL_HEIGHT so scrolling to the end leaves that margin below the content; a
	 * 500-pixel page reports 510. Returns 0 with no page.
	 */
	public int GetPageHeight()
	{ 
		if (mPage != null)
			return mPage.getHeight() + LINE_SCROLL_HEIGHT; 
		else 
			return 0; 
	}

	/**
	 * The origin is the negated offset: an origin of (0, -120) means page row 120 is at the top of
	 * the view.
	 */
	public int GetPageXOffset() { getOrigin(mPointOrigin); return (-mPointOrigin.h); }
	public int GetPageYOffset() { getOrigin(mPointOrigin); return (-mPointOrigin.v); }
	/**
	 * Does not clamp the offset. It casts the parent to BrowserWindow, so this view must sit
	 * inside one.
	 */
	public void SetPageYOffset(int PageYOffset)
	{
		setOrigin(-PageYOffset);
		((BrowserWindow)(getParent())).UpdateScrollBar();
	}

	/**
	 * Event type -26 forces a repaint of the whole visible area and is consumed here.
	 */
	public boolean receiveEvent(Event e) {
		switch (e.type) {
			case -26:
				BrowserView.this.InvalidateRect(null);
				return (true);
			default:
				return (super.receiveEvent(e));
		}
	}
	
	/**
	 * Image focus selections are drawn after the page so they sit on top. The offsets passed are
	 * the page coordinates that the chunk's own left and top are measured from.
	 */
	public void paint(Pen pen) {
		if (mPage != null) {
			Rect rect = pen.getClip();
			if (rect != null && !rect.isEmpty()) {
				mPage.paint(pen, rect, 0, 0);
				if (mFocus != null && (mFocus instanceof ImageChunk || mFocus instanceof ImageRegionChunk)) {
					mFocus.getPageCoordBoundingBox(mTempRect);
					mFocus.drawSelection(pen,
						mTempRect.left-mFocus.getLeft(),
						mTempRect.top-mFocus.getTop());
				}
			}
		}
	}

	/**
	 * Maps widget codes to browser event types; wheel codes also carry the wheel count as the
	 * scroll distance. Codes -7 and -5 are ignored when modifier bit 0x10 is set, and unmapped
	 * codes return false.
	 */
	public boolean eventWidgetDown(int c, Event e) {
		BrowserEvent mBrowserEvent = null;
		boolean retVal  = false;
		
		switch (c) {
			case -12:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 9;
					break;
			case -10:
			case -1:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 5;
				mBrowserEvent.mData = e.getWheelCount();
					break;
			case -8:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 5;
					break;
			case -7:
				if ((e.modifiers & 0x10) == 0) {
					mBrowserEvent = new BrowserEvent();
					mBrowserEvent.mEventType = 7;
				}
					break;
			case -6:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 4;
					break;
			case -5:
				if ((e.modifiers & 0x10) == 0) {
					mBrowserEvent = new BrowserEvent();
					mBrowserEvent.mEventType = 6;
				}
					break;
		}
		if (mBrowserEvent != null) {
			mBrowserEvent.mNativeEvent = e;
		    retVal = HandleEvent(mBrowserEvent);
		}
		return retVal;
	}

	/**
	 * Same mapping scheme for release codes. Only an unhandled -2 plays the Meta sound.
	 */
	public boolean eventWidgetUp(int c, Event e) {
		BrowserEvent mBrowserEvent = null;
		boolean retVal = false;
		boolean	beepOnFailure = false;
		
		switch (c) {
			case -11:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 8;
					break;
			case -10:
			case -1:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 4;
				mBrowserEvent.mData = e.getWheelCount();
					break;
			case -3:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 12;
					break;
			case -2:
				mBrowserEvent = new BrowserEvent();
				mBrowserEvent.mEventType = 3;
				beepOnFailure = true;
					break;
		}
		if (mBrowserEvent != null) {
			mBrowserEvent.mNativeEvent = e;
		    retVal = HandleEvent(mBrowserEvent);
		    if(!retVal && beepOnFailure)
		    {
		    	Meta.play(1879048202);
		    }
		}

		return retVal;
	}

	public boolean eventWidgetHeld(int c, Event e) {
		Control mActiveControl = GetActiveNativeControl();
		if (mActiveControl != null){	
			if ((mActiveControl instanceof EditText)){
				((EditText)mActiveControl).eventWidgetHeld(c, e);
				return (true);
			} 
		}	
		return (false);
	}

	/**
	 * Always reports the key as consumed, whether or not a chunk handled it.
	 */
	public boolean eventKeyUp(char c, Event e) {
		BrowserEvent mBrowserEvent = new BrowserEvent();
		mBrowserEvent.mEventType = 2;          	
		mBrowserEvent.mChar = c;
		mBrowserEvent.mNativeEvent = e;
		HandleEvent(mBrowserEvent);
		return true;
	}

	/**
	 * Unhandled keys other than backspace and return go to the OpenURLWindow. If that window is
	 * visible the key is passed to it directly; otherwise the app receives event 40 carrying the
	 * character.
	 */
	public boolean eventKeyDown(char c, Event e) {
		BrowserEvent mBrowserEvent = new BrowserEvent();
		mBrowserEvent.mEventType = 1;
		mBrowserEvent.mChar = c;
		mBrowserEvent.mNativeEvent = e;
		if (!HandleEvent(mBrowserEvent)) {
			if (c != '\b' && c != '\r') {
				OpenURLWindow mOpenURLWindow = Browser.mMe.mOpenURLWindow;
				if (mOpenURLWindow != null && mOpenURLWindow.isVisible()) {
					/* Send directly to the OpenURLWindow */
					mOpenURLWindow.eventKeyDown(c, e);
				} else {
					/* User is typing, jump to the OpenURLWindow */
					Browser.mMe.sendEvent(40, 0, c, null);
				}
			}
		}
		return true;
	}
	
	public boolean eventKeyRepeat(char c, Event e) {
		eventKeyDown(c, e);
		return true;
	}

	public boolean eventPeriodicPulse(int systemClock) {
		Control mControl = GetActiveNativeControl();
		if (mControl != null){				
			if ((mControl instanceof EditText)){
				((EditText)mControl).eventPeriodicPulse(systemClock);
				return (true); 
			} 
		}	
		return (false);	
	}

	public boolean eventShortcut(char c, Event e) {
	    Control mControl = GetActiveNativeControl();
	    if (mControl != null){				
	       if ((mControl instanceof EditText)){
	         ((EditText)mControl).eventShortcut(c, e);
	         return (true);
	       }
	    }
	    return (false);
	}
	
	/**
	 * Bubbles the event from the focus, or from the page root when nothing is focused, up through
	 * parent chunks until one returns true. If none does, a scroll fallback runs: types 4 and 6
	 * move backward and 5 and 7 forward through SmartScroll, 8 and 9 page up and down, and a space
	 * or '@' key pages down or up. With modifier bit 2 set, types 4 and 5 jump to the page start
	 * or end. Draw runs only when something handled the event.
	 */
	boolean HandleEvent(BrowserEvent mEvent) {
		boolean retVal = false;
		Chunk curChunk = (mFocus != null) ? mFocus : mPage;

		while (curChunk != null) {
			if (retVal = curChunk.handleEvent(mEvent))
				break;
			curChunk = curChunk.getParentChunk();
		}

		if (!retVal) {
			switch (mEvent.mEventType) {
				case 4:
					if ((mEvent.mNativeEvent.modifiers & 2) != 0)
						retVal = ScrollHome();
					else
						retVal = SmartScroll(mEvent.mData, false);
					break;
				case 5:
					if ((mEvent.mNativeEvent.modifiers & 2) != 0)
						retVal = ScrollToEnd();
					else
						retVal = SmartScroll(mEvent.mData, true);
					break;
				case 6:
					retVal = SmartScroll(mEvent.mData, false);
					break;
				case 7:
					retVal = SmartScroll(mEvent.mData, true);
					break;
				case 8:
					retVal = PageScroll(false);
					break;
				case 9:
					retVal = PageScroll(true);
					break;
				case 1:
					if (mEvent.mChar == ' ') {
						retVal = PageScroll(true);
					} else if (mEvent.mChar == '@') {
						retVal = PageScroll(false);
					}
					break;
			}
		}

		if (retVal)
			Draw();

		return retVal;
	}

	/**
	 * Shifts the rect by the child view's left and top into this view's page coordinates and
	 * compares it with the visible band. With the band at 100..400 and a rect at 80..120, it
	 * scrolls by +20. If the rect is taller than the view, its top wins. Returns whether any
	 * scroll happened.
	 */
	public boolean keepRectInView(View view, Rect rect) {
	    mTempRect.left = rect.left;
	    mTempRect.top = rect.top;
	    mTempRect.right = rect.right;
	    mTempRect.bottom = rect.bottom;
	    mTempRect.translate(view.getLeft(), view.getTop());

        int scrollAmount = 0;
        int top = -getOriginY();
        int bottom = top + GetWindowHeight();
	    if (mTempRect.top < top)
            scrollAmount = top - mTempRect.top;
	    else if (mTempRect.bottom > bottom)
	        scrollAmount = bottom - mTempRect.bottom;
        
	    if (scrollAmount != 0) {
	    	Scroll(scrollAmount);
			invalidate();
	    }

	    return scrollAmount != 0;
	}
	
	/**
	 * A positive distance moves toward the page start and stops at origin 0. A negative distance
	 * moves toward the end and stops at origin windowHeight - pageHeight; a page no taller than
	 * the view never scrolls down. Returns the distance actually applied. For example, with page
	 * 1010, view 400, origin -600 and distance -60, the limit -610 cuts the distance to -10.
	 */
	int Scroll(int distance) {
		getOrigin(mPointOrigin);

		if (distance > 0) {
			// Scrolling up
			if (mPointOrigin.v < 0) {
				if (mPointOrigin.v + distance > 0)
					distance = -mPointOrigin.v;
				offsetOrigin(distance);
			} else
				distance = 0;
		} else {
			// Scrolling down
			int pageHeight = GetPageHeight();
			int windowHeight = GetWindowHeight();
			
			if (pageHeight > windowHeight && mPointOrigin.v + distance + pageHeight > 0) {
				if (mPointOrigin.v + distance < windowHeight - pageHeight)
					distance = windowHeight - pageHeight - mPointOrigin.v;
				offsetOrigin(distance);
			} else
				distance = 0;
		}

		if (distance != 0) {
			// Notify the window that the scroll position has changed
			BrowserWindow browserWindow = (BrowserWindow)getParent();
			browserWindow.UpdateScrollBar();

			InvalidateRect(null);
			mScrolled = true;
		}
		return distance;
	}

	/**
	 * Whenever a focus exists, sends it the focus-lost event and clears it; the chunk's position
	 * is not checked.
	 */
	void ResetFocusIfNotVisible()
	{
		if (mFocus != null)
		{
			mTempEvent.mEventType = 10;
			mFocus.handleEvent(mTempEvent);
			mFocus = null;
		}
	}

	/**
	 * Always returns true, so the key or event counts as handled even at a scroll limit; in that
	 * case only the Meta sound plays.
	 */
	boolean PageScroll(boolean isDown)
	{
		int amountScrolled = Scroll(GetPageScrollAmount(isDown));

		// reset the selection if it isn't visible anymore
		if (amountScrolled != 0)
		{
			InvalidateRect(null);
			ResetFocusIfNotVisible();
		}
		else
			Meta.play(1879048202);

		return true;
	}

	/**
	 * Scrolling by the negated origin brings the origin to 0, the page start.
	 */
	boolean ScrollHome() {
		getOrigin(mPointOrigin);
		if (mPointOrigin.v < 0) {
			Scroll(-mPointOrigin.v);
			ResetFocusIfNotVisible();

			// Notify the window that the scroll position has changed
			BrowserWindow browserWindow = (BrowserWindow) getParent();
			browserWindow.UpdateScrollBar();

			// Cause a repaint
			InvalidateRect(null);
		} else {
			Meta.play(1879048202);
		}
		return (true);
	}

	/**
	 * Targets origin windowHeight - pageHeight, which puts the padded page bottom at the view
	 * bottom.
	 */
	boolean ScrollToEnd() {
		int pageHeight = GetPageHeight();
		int windowHeight = GetWindowHeight();

		getOrigin(mPointOrigin);
		if (mPointOrigin.v + pageHeight > windowHeight) {
			Scroll(windowHeight - pageHeight - mPointOrigin.v);
			ResetFocusIfNotVisible();

			// Notify the window that the scroll position has changed
			BrowserWindow browserWindow = (BrowserWindow) getParent();
			browserWindow.UpdateScrollBar();

			// Cause a repaint
			InvalidateRect(null);
		} else {
			Meta.play(1879048202);
		}
		return (true);
	}

	/**
	 * With no focus, searches forward. A focus lying entirely above the view searches with isDown
	 * false, and one entirely below searches with isDown true. A focus that overlaps the view is
	 * left alone.
	 */
	void EnsureFocusOnScreen() {
		boolean selectItem = true;
		boolean isAbove = true;

		if (mFocus != null) {
			// See if the focus item is on the screen.
			getOrigin(mPointOrigin);

			int windowTop = -mPointOrigin.v;
			int windowBot = GetWindowHeight() - mPointOrigin.v;
			mFocus.getPageCoordBoundingBox(mTempRect);
			if (mTempRect.bottom <= windowTop)
				isAbove = false;
			else if (mTempRect.top < windowBot)
				selectItem = false;
		}

		if (selectItem)
			SelectFirstSelectableOnScreen(isAbove);
	}

	/**
	 * Looks for a focusable chunk inside the visible band, given in page coordinates by
	 * yBound..y2Bound. The search starts at the focus's parent when moving down with a focus,
	 * otherwise at the page root, and climbs parents until a candidate appears or a chunk sets
	 * mStopSearch. The result is committed without extra scrolling.
	 */
	boolean SelectFirstSelectableOnScreen(boolean isDown)
	{
		int windowHeight = GetWindowHeight();
		getOrigin(mPointOrigin);

		SetFocusInfo info = new SetFocusInfo();
		info.mForward = isDown;
		info.mOldFocus = null;
		info.mStopSearch = false;
		info.mUseFirstChild = false;
		info.yBound = -mPointOrigin.v;
		info.y2Bound = windowHeight - mPointOrigin.v;

		// first find an initial node to start scanning
		Chunk searchParent = (isDown && mFocus != null) ? mFocus.getParentChunk() : mPage;

		while (searchParent != null)
		{
			Chunk newFocus = null;
			searchParent.getPageCoordBoundingBox(mTempRect);

			newFocus = searchParent.updateFocus(info,
					mTempRect.left - searchParent.getLeft(), 
					mTempRect.top - searchParent.getTop());
			if (newFocus != null || info.mStopSearch)
			{
				mNewFocus = newFocus;
				break;
			}
			searchParent = searchParent.getParentChunk();
		}

		if (mNewFocus != null)	// if we found one
			if (ChangeFocus(false, true))
				return true;
		return false;
	}

	/**
	 * Returns -1 when nothing is focused.
	 */
	int GetCurrentSelectionIndex()
	{
		return mFocus != null ? mPage.GetSelectionIndex(mFocus) : -1;
	}

	/**
	 * Negative indexes are rejected. Otherwise the page resolves the index to a chunk, and that
	 * chunk is committed without scrolling.
	 */
	boolean SetSelectionByIndex(int selection)
	{
		if (selection < 0)
			return false;
		
		Chunk picked = mPage.SetSelectionByIndex(selection);
		
		if (picked != null)
		{
			mNewFocus = picked;
			ChangeFocus(false, true);
			return true;
		} else
			return false;
	}

	/**
	 * A distance of 0 is treated as 1. Each step moves focus to the next focusable chunk, limited
	 * by the view edge extended one line further; with origin -200, view 400 and moving down,
	 * yBound is 610. With no focus, a visible candidate is tried before any stepping.
	 */
	boolean SmartScroll(int distance, boolean isDown) {
		SetFocusInfo focusInfo = new SetFocusInfo();
		boolean stayInTextBox;
		int windowHeight = GetWindowHeight();

		if (distance == 0)
			distance = 1;

		if (mFocus == null)
			if (SelectFirstSelectableOnScreen(isDown))
				return true;

		for (int i = 0; i < distance; i++) {
			getOrigin(mPointOrigin);
			int overlap = isDown ? -LINE_SCROLL_HEIGHT : LINE_SCROLL_HEIGHT;

			focusInfo.mForward = isDown;
			focusInfo.mOldFocus = mFocus;
			focusInfo.mStopSearch = false;
			focusInfo.mUseFirstChild = false;
			if (isDown) {
				focusInfo.yBound = windowHeight - mPointOrigin.v - overlap;
				if (mFocus != null)
					focusInfo.mUseFirstChild = true;
			} else
				focusInfo.yBound = -mPointOrigin.v - overlap;

			// first find an initial node to start scanning
			Chunk searchParent;
			// Moving up with no focus leaves searchParent null, so that step relies only on the
			// line-scroll fallback below.
			if (mFocus != null)
				searchParent = mFocus.getParentChunk();
			else
				searchParent = isDown ? mPage : null;
			while (searchParent != null) {
				Chunk newFocus = null;

				searchParent.getPageCoordBoundingBox(mTempRect);
				newFocus = searchParent.findNextFocus(focusInfo, 
					mTempRect.left - searchParent.getLeft(),
					mTempRect.top - searchParent.getTop());
				if (newFocus != null || focusInfo.mStopSearch) {
					SetFocusObject(newFocus);
					break;
				}
				// When climbing a level, the finished child becomes mOldFocus so the parent
				// continues past it; moving down also sets mUseFirstChild.
				focusInfo.mOldFocus = searchParent;
				searchParent = searchParent.getParentChunk();
				if (isDown)
					focusInfo.mUseFirstChild = true;
				else
					focusInfo.mNewFocus = null;
			}

			// If ChangeFocus returns false, either no new focus was found
			// or the one found isn't on screen. Scroll by a line and try
			// once more; beep if neither worked.
			boolean changed = ChangeFocus(true, isDown);
			if (!changed) {
				int amount = Scroll(overlap);
				changed = ChangeFocus(true, isDown);
				if (!changed && amount == 0)
					Meta.play(1879048202);
			}

			// Stops the remaining wheel steps once focus lands on a text box.
			stayInTextBox  = AbortFastScroll();
			if( changed && stayInTextBox )
				return true;
		}
		return true;
	}

	private final boolean AbortFastScroll() {
		// don't scroll past active textedits
		if (mFocus instanceof FormTextBoxChunk)
		{
			return true;
		}
		return false;
	}

	/**
	 * Acts only when the staged chunk differs from the focus and vertically overlaps the view,
	 * edges included. It sends the focus-lost event to the old chunk and the focus-gained event to
	 * the new one, moves the native control, and repaints both boxes. It then optionally scrolls
	 * the new focus into the hot zone. Returns true whenever focus changed, even if no scroll was
	 * needed.
	 */
	private final boolean ChangeFocus(boolean scrollOffScreen, boolean forward) {
		if (mNewFocus != null && mNewFocus != mFocus) {
			getOrigin(mPointOrigin);
			int windowHeight = GetWindowHeight();
			int windowTop = -mPointOrigin.v, windowBot = windowHeight - mPointOrigin.v;
			int windowTopHotZone = windowTop + HOT_ZONE_BORDER;
			int windowBottomHotZone = windowBot - HOT_ZONE_BORDER;
			mNewFocus.getPageCoordBoundingBox(mTempRect);
				// Selection edges are captured before mTempRect is widened for invalidation, so
				// the scroll maths uses the true box.
				int selectionTop = mTempRect.top, selectionBottom = mTempRect.bottom;

			if (!(selectionTop > windowBot) && !(selectionBottom < windowTop)) {
				BrowserEvent	mBrowserEvent = mTempEvent;

				if (mFocus != null) {
					// Erase the old selection
					mBrowserEvent.mEventType = 10;
					mFocus.handleEvent(mBrowserEvent);

					try {
						Control mControl = GetActiveNativeControl();
						if (mControl != null) {
							removeChild(mControl);
							SetActiveNativeControl(null);
						}
					} catch (UIException e) {
						e.printStackTrace();
					}

					mFocus.getPageCoordBoundingBox(mTempRect2);
					if (mFocus instanceof ImageChunk
						|| mFocus instanceof ImageRegionChunk
						|| mFocus instanceof FormImageSubmitChunk
						|| mFocus instanceof FormMultiselectChunk
						|| mFocus instanceof FormListChunk)
						mTempRect2.inset(-SELECTION_RECT_BORDER);
					else if (mFocus instanceof TextChunk)
						// Widen by one pixel on the left so the whole
						// old selection gets repainted.
						mTempRect2.left -= 1;
					InvalidateRect(mTempRect2);
				}

				mFocus = mNewFocus;
				
				// Tell the new focus that it has gained focus
				mBrowserEvent.mEventType = 11;
				mFocus.handleEvent(mBrowserEvent);

				try {
					// Whatever control is active after the focus-gained event is added as a child.
					Control mControl = GetActiveNativeControl();
					if (mControl != null) {
						addChild(mControl);
					}
				} catch (UIException e) {
					e.printStackTrace();
				}

								
				if (mFocus instanceof ImageChunk
					|| mFocus instanceof ImageRegionChunk
					|| mFocus instanceof FormImageSubmitChunk
					|| mFocus instanceof FormMultiselectChunk
					|| mFocus instanceof FormListChunk)
					mTempRect.inset(-SELECTION_RECT_BORDER);
				else if (mFocus instanceof TextChunk) // Widen by one pixel on the left.
					mTempRect.left -= 1;
								
				InvalidateRect(mTempRect);

				int amountToScroll = 0;
				if (scrollOffScreen) {
					// Going forward with the view at 0..400, the hot bottom is 370. A box at
					// 380..420 scrolls -50; a box at 300..500 would need -130, but the cap limits
					// it to -60. Going backward mirrors this using the top hot zone.
					isdone:
							{
						if (forward) {
							// make sure selection can be seen on the screen
							if (selectionBottom > windowBottomHotZone) {
								amountToScroll = windowBottomHotZone - selectionBottom;

								// but not past the top of the field either
								if (selectionTop + amountToScroll < windowTop) {
									// A box whose top is already above the view gives a positive
									// value here, and that is reset to 0 so forward motion never
									// scrolls upward.
									amountToScroll = windowTop - selectionTop;
									if (amountToScroll > 0)
										amountToScroll = 0;
								}

								// now cap the scroll amount a reasonable value
								if (amountToScroll < -SCROLL_CAP)
									amountToScroll = -SCROLL_CAP;
							} else
								break isdone;
						} else {
							// make sure selection can be seen on the screen
							if (selectionTop < windowTopHotZone) {
								amountToScroll = windowTopHotZone - selectionTop;

								// but not past the bottom of the field either
								if (selectionBottom + amountToScroll > windowBot) {
									amountToScroll = windowBot - selectionBottom;
									if (amountToScroll < 0)
										amountToScroll = 0;
								}

								// now cap the scroll amount a reasonable value
								if (amountToScroll > SCROLL_CAP)
									amountToScroll = SCROLL_CAP;
							} else
								break isdone;
						}
						if (amountToScroll != 0)
							Scroll(amountToScroll);
					}
				}
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Reports whether content lies beyond the view in the given direction.
	 */
	boolean CanScroll(boolean scrollDown) {
		getOrigin(mPointOrigin);
		if (scrollDown) {
			if (GetPageHeight() + mPointOrigin.v > GetWindowHeight())
				return true;
		} else if (mPointOrigin.v < 0)
			return true;
		return false;
	}

	// Return amount in pixels to page up/down by
	private final int GetPageScrollAmount(boolean isDown)
	{
		// A 400-pixel view pages up by +390 and down by -390, keeping 10 pixels of the old screen
		// in view.
		if (!isDown)
			return (getHeight() - PAGE_SCROLL_OVERLAP);
		else
			return (-getHeight() + PAGE_SCROLL_OVERLAP);
	}

	/**
	 * Invalidates and clears mDirtyRect if one is set.
	 */
	void Draw() {
		if (mDirtyRect != null) {
			invalidate(mDirtyRect.left, mDirtyRect.top, mDirtyRect.right, mDirtyRect.bottom);
			mDirtyRect = null;
		}
	}

	/**
	 * A null rect means the whole visible area, given in page coordinates: with origin (0, -120)
	 * and size 240x400, that is 0,120 to 240,520.
	 */
	public void InvalidateRect(Rect rect) {
		if (rect == null) {
			getOrigin(mPointOrigin);
			invalidate(-mPointOrigin.h, -mPointOrigin.v,
					-mPointOrigin.h + getWidth(),
					-mPointOrigin.v + getHeight());
		} else {
			invalidate(rect.left, rect.top, rect.right, rect.bottom);
		}
	}

	public void InvalidateRect(int left, int top, int right, int bottom) {
		invalidate(left, top, right, bottom);
	}

	public Control GetActiveNativeControl() {
		return mActiveNativeControl;
	}

	public void SetActiveNativeControl(Control activeNativeControl) {
		mActiveNativeControl = activeNativeControl;
    }

	/**
	 * True once any scroll has moved the origin since this view was created.
	 */
	public boolean hasScrolled() {
		return mScrolled;
	}
}
