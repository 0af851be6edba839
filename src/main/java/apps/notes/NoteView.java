/*
 * A list row for one NoteRecord. Collapsed, it paints the note's title and date inside a frame;
 * open, it hosts an auto-resizing EditText holding the body. The record and the view point at each
 * other, and the record's NeedsUpdate flag asks the view to refresh on its next paint or close.
 * Edits are written back on close, on losing focus, and after a pause in typing timed by a
 * SystemTimer that is checked on periodic pulses. Height changes are passed to the parent through
 * reflowChildren so the list can lay itself out again.
 */
package apps.notes;

import danger.app.Event;
import danger.audio.Meta;
import danger.system.Settings;
import danger.system.SystemTimer;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.ui.View;
import danger.util.LocaleUtils;
import danger.util.StringUtils;
import danger.util.TextInputFilter;
import danger.util.format.DateFormat;

class NoteView
	extends Container
{
	
	/**
	 * Each selected/not-selected pair is picked in PaintNoteFrame by the selection state.
	 */
	private final static int kColorFrameSelectedShadow = 0x00B0B0F8;
	private final static int kColorFrameNotSelectedShadow = 0x00B0B0F8;
	private final static int kColorFrameOpenLineSelected = 0xB0B0F8;
	private final static int kColorFrameOpenLineNotSelected = 0xB0B0F8;
	private final static int kColorFrameClosedLineSelected = 0xB0B0F8;
	private final static int kColorFrameClosedLineNotSelected = 0xB0B0F8;
	private final static int kColorNoteBackground = 0x00FFFF99;
	private final static int kColorNoteSelectedBackground = 0xFFFFFF;
	private final static int kColorFrame = 0xF8CC00;
	private final static int kColorSelectedFrame = 0x202060;

	/**
	 * A collapsed row is 24 high. The text view starts 12 high and grows through auto-resize.
	 */
	private final static int HEIGHT_COLLAPSED					= 24;
	private final static int HEIGHT_TEXTVIEW_COLLAPSED			= 12;
	private final static int FRAME_THICKNESS			= 2;
	private final static int SHADOW_THICKNESS = FRAME_THICKNESS + 1;
	
	private final static int FOLDUNDER_WIDTH = 8;
	private final static int MARGIN_CONTENT_RIGHT = 10;
	
	static final int MARGIN_BODY_LEFT = 17;

	/**
	 * Delay given to the change timer after each key. The note is saved once no key has reset the
	 * timer within this delay.
	 */
	private final static int kNoteChangeTimeOut = 2000;

	NoteView(NoteRecord theRecord) {
		initDefaults();
		setSize(Screen.getWidth(), HEIGHT_COLLAPSED);
		mNote = theRecord;
		// Notes in the trash are read-only.
		mIsEditable = !theRecord.InTrash();
		// The font and date format are static: the first view built loads them, and every later
		// view shares them.
		if (mSmallFont == null) {
			mSmallFont = Font.findFont("HamiltonCond6");	
			sDateFormat = LocaleUtils.getShortDateFormat(); 
		}
		mNote.mNoteView = this;
		// Marks the record as changed so that the first paint fills mTitle and mDateString through
		// UpdateIfNeeded.
		mNote.NeedsUpdate(true);
		
		mNoteChangeTimer = new SystemTimer();
		// The timer starts inactive, so periodic pulses do nothing until a key is pressed.
		mNoteChangeTimer.setInactive(true);
	}

	private final void initDefaults() {
		mInsertPoint = 0;
		mIsEditable = true;
	}

	/** Refreshes the view once per NeedsUpdate request. */
	private void UpdateIfNeeded() {
		if(mNote.NeedsUpdate()) {
			UpdateDisplay();
			mNote.NeedsUpdate(false);
		}
	}

	public void UpdateDisplay() {
		if (mTextView != null) {
			if (mNote.InTrash()) mTextView.disable();
			// The caret is read before setText and put back afterwards, so a refresh keeps the
			// user's place.
			mInsertPoint = mTextView.getInsertionPoint();
			mTextView.setText(mNote.Body());
			mTextView.setInsertionPoint(mInsertPoint);
			// Baseline hash that HasChanged compares against.
			mHashCode = mNote.Body().hashCode();
		}

		UpdateTitle();
		UpdateDate();
	}

	final void UpdateTitle() {
		// The title is the body shortened by makeDisplayString to width 166 in the system font.
		mTitle = StringUtils.makeDisplayString(mNote.Body(), 166, Font.findSystemFont());
	}

	final void UpdateDate() {
		mDateString = DateFormat.withFormat(sDateFormat, mNote.GetModDate());
		// The width is kept so paint can right-align the date.
		mDateWidth = mSmallFont.getWidth(mDateString);
	}

	public void Toggle() {
		if (mNote.IsOpen()) {
			Close();
		} else {
			Open();
		}
	}

	public void Open() {
		mNote.IsOpen(true);
		
			// The text view is built on the first open and reused on later opens, unless loseFocus
			// or SetNote has dropped it.
			if (mTextView == null) {
				EditText theView = new EditText(null, true, true);

				mTextView = theView; 
				theView.setBackgroundColor(kColorNoteBackground);
				theView.setStyleColor(14,mStyle.getLightTextColor(false));
				theView.setHasBorder(false);

				// Placed at x 13 (17 − 4) and y 4 (2 + 2). The width is the row width minus 27.
				theView.setPosition(MARGIN_BODY_LEFT - 4, FRAME_THICKNESS + 2);
				theView.setSize(
					getWidth() - MARGIN_BODY_LEFT - MARGIN_CONTENT_RIGHT,
					HEIGHT_TEXTVIEW_COLLAPSED);
				theView.setAutoResize(true);

				String theText = mNote.Body();
				// Bodies longer than 8000 characters are cut for editing. The input filter then
				// keeps edits within the same 8000 limit.
				if (theText.length() > 8000) {
					theText = theText.substring(0, 8000);
				}
				theView.setText(theText);
				theView.setInputFilter(TextInputFilter.newLengthFilter(8000));
				mHashCode = mNote.Body().hashCode();
				if (mNote.InTrash()) theView.disable();

				addChild(theView);
				theView.setInsertionPoint(mInsertPoint);
			}
			mTextView.show();

			// Row height = text bottom + 3 + 2 + 9. For example, a text view at top 4 with height
			// 12 gives 30; going through setSize, this also reflows the list.
			setHeight(mTextView.getTop() + mTextView.getHeight()
				+ SHADOW_THICKNESS + FRAME_THICKNESS + 9);

		// Focus moves into the text view only when this row itself has focus. An uneditable note
		// leaves no focused child.
		if (isFocused()) {
			setFocusedChild(mIsEditable ? mTextView : null, true);
			if (mIsEditable) mTextView.enable();
			else mTextView.disable();
		}
	}

	public void Close() {
		mNote.IsOpen(false);
		// A change that came while the note was out of sight, and so never painted, is shown
		// before the text is saved.
		UpdateIfNeeded();
		Save(false);

		// Notify the window of the change.
		if (HasChanged()) sendEventToWindow(new Event(23));

		// Recomputed because Save may have just replaced the body.
		UpdateTitle();

		if (mTextView != null) {
			// The caret is remembered so the next Open or refresh can restore it.
			mInsertPoint = mTextView.getInsertionPoint();
			mTextView.hide();
		}

		setFocusedChild(null, true);
		setHeight(HEIGHT_COLLAPSED);
		// Since the record is now closed, loseFocus saves again and discards the text view.
		loseFocus();
	}

	public boolean IsOpen() {
		return (mNote.IsOpen());
	}

	public void paint(Pen pen) {
		
		Rect bounds = getBounds();

		// Pending record changes are applied before anything is drawn.
		UpdateIfNeeded();
		int bgColor = isFocused() ? kColorNoteSelectedBackground : kColorNoteBackground;

		if (mTextView != null ) mTextView.setBackgroundColor(bgColor);

		PaintNoteFrame(pen, mStyle, bounds, isFocused(), mNote.IsOpen());

		pen.setSize(1,1);
		if (!mNote.InTrash()) pen.setFont(Font.findBoldSystemFont());
		else pen.setFont(Font.findSystemFont());
		if (mNote.IsOpen()) {
			paintChildren(pen);
		} else {
			pen.setColor(mStyle.getTextColor(!mNote.InTrash(), false));
			// A collapsed note draws only its title, at (17, 13). Trashed notes use the regular
			// font and the inactive text color.
			pen.drawText(17, 13, mTitle);
		}

		pen.setColor(mStyle.getLightTextColor(false));
		pen.setFont(mSmallFont);
		// The date is right-aligned. x = width − date width − 10 and y = height − 7, so a 24-high
		// row draws it at y 17.
		pen.drawText(getWidth() - mDateWidth - MARGIN_CONTENT_RIGHT,
				     getHeight() - SHADOW_THICKNESS - FRAME_THICKNESS - FRAME_THICKNESS, mDateString);
	}

	public static void PaintNoteFrame(Pen pen, Style style, Rect theRect, boolean selected, boolean isOpen) {
		// The right edge sits 8 inside the bounds (−10 + 2), and the bottom sits 3 up to leave
		// room for the shadow. For example, bounds right 240 gives right 232.
		int right = theRect.right - MARGIN_CONTENT_RIGHT + 2;
		int bottom = theRect.bottom - SHADOW_THICKNESS;

		pen.setSize(1,1);
			// Paint open or closed bottom shadow
			pen.setColor(selected ? kColorFrameSelectedShadow : kColorFrameNotSelectedShadow );
			// An open note gets an L-shaped shadow along its bottom and right. A closed one gets
			// only a bottom shadow, stopped FOLDUNDER_WIDTH short of the edge where the fold
			// bitmap goes.
			if (isOpen) {
				pen.drawLine(theRect.left + SHADOW_THICKNESS, bottom,
					right + FRAME_THICKNESS, bottom);
				pen.drawLine(right + FRAME_THICKNESS, theRect.top + SHADOW_THICKNESS,
					right + FRAME_THICKNESS, bottom);
	
				pen.setColor(selected ? kColorFrameOpenLineSelected : kColorFrameOpenLineNotSelected );
				pen.drawLine(theRect.left + SHADOW_THICKNESS + 1, bottom + 1,
					right + FRAME_THICKNESS + 1, bottom + 1);
				pen.drawLine(right + FRAME_THICKNESS + 1, theRect.top + SHADOW_THICKNESS + 1,
					right + FRAME_THICKNESS + 1, bottom);
			} else {
				pen.drawLine(theRect.left + SHADOW_THICKNESS + 3, bottom,
					theRect.right - FOLDUNDER_WIDTH, bottom);
				pen.setColor(selected ? kColorFrameClosedLineSelected : kColorFrameClosedLineNotSelected );
				pen.drawLine(theRect.left + SHADOW_THICKNESS + 3 + 1, bottom + 1,
					theRect.right - FOLDUNDER_WIDTH, bottom + 1);
			}
		
		int backgroundColor;
		Bitmap bmp;
		
		if (selected) {
			backgroundColor = kColorNoteSelectedBackground;
			bmp = isOpen ? Notes.kBitmap_WhiteCornerOpen : Notes.kBitmap_WhiteCornerClosed;
		} else {
			backgroundColor = kColorNoteBackground;
			bmp = isOpen ? Notes.kBitmap_GrayCornerOpen : Notes.kBitmap_GrayCornerClosed;
		}

		// The frame is drawn with a 2×2 pen, the inside is then filled, and the corner bitmap is
		// laid over the top-left corner last.
		pen.setSize(FRAME_THICKNESS,FRAME_THICKNESS);
			pen.setColor(selected?kColorSelectedFrame:kColorFrame);
			pen.drawRect(theRect.left, theRect.top,
				right + FRAME_THICKNESS - 1, bottom - FRAME_THICKNESS + 1);
			pen.setColor(backgroundColor);
			pen.fillRect(theRect.left + FRAME_THICKNESS, theRect.top + FRAME_THICKNESS,
				right, bottom - FRAME_THICKNESS);
			pen.drawBitmap(theRect.left, theRect.top, bmp);

		// Only closed notes get the fold-under bitmap, at the bottom-right and lifted by the frame
		// thickness.
		if (!isOpen) {
			Bitmap fold = selected ? Notes.kBitmap_FoldUnderWhite : Notes.kBitmap_FoldUnderGray ;

			pen.drawBitmap(theRect.right - fold.getWidth(),
				theRect.bottom - fold.getHeight() - FRAME_THICKNESS, fold);
		} 
		
	}

	public final void SetIndex(int index) {
	}

	final void SetNote(NoteRecord theNote) {
		mNote = theNote;
		// For a closed record, the old text view is thrown away so the next Open rebuilds it from
		// the new body. Close's Save then finds no text view and writes nothing.
		if (mNote.IsOpen()) Open();
		else {
			if (mTextView != null) {
				mTextView.hide();
				if (mTextView.getParent() != null) {
					removeChild(mTextView);
				}
				mTextView = null;
			}
			Close();
		}
	}

	public void setSize(int newWidth, int newHeight) {
		// Heights are compared before and after because the superclass sets the final size. Only a
		// real change is reported, as a delta: going from 24 to 30 passes +6.
		int oldHeight = getHeight();

		super.setSize(newWidth, newHeight);

		int newerHeight = getHeight();

		// Notify the parent view's layout manager that the size of this item has changed.
		if (getParent() != null && newerHeight != oldHeight)
			getParent().reflowChildren(this, newerHeight - oldHeight);
	}

	public void IsEditable(boolean editable) {
		// Acts only on a real transition. Focus and enablement of the text view follow the new
		// state.
		if (editable && !mIsEditable) {
			setFocusedChild(mTextView,true);
			if (mTextView != null) mTextView.enable();
		} else if (mIsEditable && !editable) {
			setFocusedChild(null,true);
			if (mTextView != null) mTextView.disable();
		}
		mIsEditable = editable;
	}

	public final void Save(boolean flag) {
		// Saves only when the text differs from the body, and skips the case where the text is
		// just the body cut to Notes.kLimit_NoteLength. The flag travels in the event as 1 or 0.
		if (mNote != null && mTextView!=null && mTextView.toString().compareTo(mNote.Body()) != 0
				&& !(mNote.Body().length() > Notes.kLimit_NoteLength && mTextView.toString().equals(mNote.Body().substring(0, Notes.kLimit_NoteLength))) ) {
			mNote.Body(mTextView.toString());
			mNote.Touch();
			sendEventToWindow(new Event(8, 0, flag ? 1 : 0,mNote));
			UpdateDate();
			invalidate();
		}
	}

	public boolean HasChanged() {
		boolean changed = false;
		if (mTextView != null) {
			// Compared against the hash taken when the text was last loaded.
			if (mTextView.toString().hashCode() != mHashCode)
				changed = true;
		}
		return changed ;
	}
	
	public boolean eventKeyRepeat(char keyCode, Event event)
	{
		// Length is captured before the superclass handles the key. If the key leaves the length
		// unchanged, the sound plays. The key is reported as consumed either way.
		int length = -1;
		
		if (mTextView != null) {
			length = mTextView.length();
		}
		
		super.eventKeyRepeat(keyCode, event);
		
		if (mTextView != null && length >= 0 && length == mTextView.length())
		{
			Meta.play(1879048202);
		}
		
		// Each key restarts the timer, so saving waits for a pause in typing.
		mNoteChangeTimer.setTimeout(kNoteChangeTimeOut);
		mNoteChangeTimer.setInactive(false);
		
		return true;
	}

	public boolean eventKeyDown(char keyCode, Event event) {
		int length = -1;
		
		if (mTextView != null) {
			length = mTextView.length();
		}
		
		super.eventKeyDown(keyCode, event);
		
		if (mTextView != null && length >= 0 && length == mTextView.length())
		{
			Meta.play(1879048202);
		}
		
		mNoteChangeTimer.setTimeout(kNoteChangeTimeOut);
		mNoteChangeTimer.setInactive(false);
		
		return true;
	}
	
	public boolean eventPeriodicPulse(int pulse)
	{
		// The timer is checked on each pulse. Once it expires, it saves and goes inactive, so it
		// fires once per burst of typing.
		if (mTextView != null && !mNoteChangeTimer.isInactive()) {
			if (mNoteChangeTimer.hasExpired())
			{
				Save(false);
				mNoteChangeTimer.setInactive(true);
			}
		}
		
		return super.eventPeriodicPulse(pulse);
	}

	public void takeFocus(boolean flag) {
		super.takeFocus(flag);
	}
	
	public void loseFocus() {
		if (mTextView != null) {
			// Saves with flag 1. A closed note then drops its text view, while an open one keeps
			// it for reuse.
			Save(true);
			
			// A closed note doesn't keep its text view.
			if (!mNote.IsOpen()) {
				removeChild(mTextView);
				mTextView = null;
			}
		}

		setFocusedChild(null, true);
		super.loseFocus();
	}

	public boolean willFocusWithin(Rect theRect) {
		// Counts as inside the rectangle only if it overlaps by more than FOLDUNDER_WIDTH. For a
		// row at top 100 with height 24, a rectangle whose top is 117 fails, because 125 > 124.
		if ((theRect.top + FOLDUNDER_WIDTH) > getTop() + getHeight()
			|| (theRect.bottom - FOLDUNDER_WIDTH) < getTop()) {
			return false;
		}
		return true;
	}

	public boolean keepRectInView(View child, Rect theRect) {
		if (isFocused()) {
			View parent = getParent();
			if (parent != null) {
				// Only while focused, the rectangle is moved into the parent's coordinates and the
				// parent decides.
				theRect.translate(getLeft(), getTop());
				return parent.keepRectInView(child,theRect);
			}
		}
		return super.keepRectInView(child, theRect);
	}

	public Rect getInterestingRect(Rect theRect) {
		// An open note defers to its text view, so the focus area follows the edited text.
		if (IsOpen() && mTextView != null) {
			return mTextView.getInterestingRect(theRect);
		}
		else return super.getInterestingRect(theRect);
	}

	NoteRecord	mNote;
	EditText	mTextView;
	/**
	 * The caret position, kept across hiding and rebuilding the text view.
	 */
	int			mInsertPoint;
	String		mTitle;
	int			mHashCode;
	boolean		mIsEditable;

	String		mDateString;
	int			mDateWidth;
	
	SystemTimer mNoteChangeTimer;

	private static Font mSmallFont;
	/**
	 * Read once from the "nihongo" setting when the class loads, with false as the default.
	 */
	static boolean				USE_JFONT = Settings.getBooleanValue("nihongo", false);
	private static String		sDateFormat;

}
