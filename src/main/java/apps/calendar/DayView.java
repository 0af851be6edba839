/*
 * Draws one day of a calendar grid as a vertical hour timeline and lets the user move a selection
 * within it. The day can show an optional hour column, a fixed or floating date header, up to
 * three all-day banners and the timed event cells that fall on that day. Init or SetStartDate
 * fixes the day at local midnight. UpdateCellIndices then picks the day's half-open range from the
 * cell array shared by the parent EventGridView, and Layout sizes the header areas and the view
 * height; Layout must run second because it reads the banner count set by the first step. Painting
 * and keyboard or wheel selection both work inside the visible band from VisibleRect, skipping the
 * header and banner area. A banner index other than -1 takes precedence over the cell index as the
 * current selection.
 */
package apps.calendar;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Point;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.Style;
import danger.ui.View;
import danger.util.DEBUG;

import java.util.Vector;

public class DayView extends View implements CalendarEvents, Resources, BitmapIDs {
	/**
	 * Must run after the grid view has built its cells and banners, since UpdateCellIndices reads
	 * them directly. The date is copied and its time zeroed, so the day's window starts at local
	 * midnight.
	 */
	public final void Init ( EventGridView gridView, Date date, int firstCellAbsTop, int flags ) {		
		mStartDate = new Date(date);
		mStartDate.setTime(0);
		mFlags = flags;
		if ( (flags & kFlags_ShowTimeColumn) != 0 ) {
			mTimeColumnWidth = kTimeColumnWidth;
		}
		else {
			mTimeColumnWidth = 0;
		}
		
		if ( (flags & kFlags_ShowDayHeader) != 0 ) {
			mDateHeaderString = date.getDayString() + ' ' + date.getDateString();
			mDateHeaderColor = 0xF8F8F8;
			mDateHeaderWidth = mFont.getWidth(mDateHeaderString);
			mDateHeaderIcon = Calendar.mMe.getBitmap(1);
		}
		
		// Runs after the fixed-header block, so when both header flags are set the short day
		// string and its width in this font replace the longer header string.
		if ( (flags & kFlags_ShowFloatingDayHeader) != 0 ) {
			mDateHeaderFont = Font.findFont("Bort7");
			mDateHeaderString = date.getShortDayString();
			mDateHeaderWidth = mDateHeaderFont.getWidth(mDateHeaderString);
		}
		
		mShowFocusHighlight = (flags & kFlags_ShowFocusHighlight) != 0;
		
		mParentGridView = gridView;
		mEvents = gridView.mEvents;
		// Top of the first cell in the grid's coordinates; the painting and selection code
		// subtracts mCellTop from it to shift stored cell positions into this view.
		mCellTopOffset = firstCellAbsTop;
		// Order matters: Layout reads mAllDayCount, which UpdateCellIndices sets.
		UpdateCellIndices();
		Layout();
	}
	
	/**
	 * Finds the half-open range [mCellStartIndex, mCellEndIndex) of shared cells that overlap this
	 * day, gathers up to three overlapping all-day banners, then clamps the selection into the new
	 * range.
	 */
	final void UpdateCellIndices() {
		int startIndex = -1;
		int endIndex = -1;
		int startTimeLocal = mStartDate.getUnixTimeLocal();
		// Last second of the day: for midnight T the window is T through T + 86399.
		int endTimeLocal = startTimeLocal + 86400 - 1;
		EventCell[] cells = mParentGridView.mEventCells;
		mEventCells = cells;
		mCellCount = mParentGridView.mCellCount;
		int cellCount = mCellCount;
		int cellIndex = 0;
		// The scan stops at the first cell starting at or after the window's end, so it treats
		// cells as ordered by start time. The first cell that ends after midnight opens the range;
		// for example, a cell starting at T - 3600 and lasting 7200 seconds ends at T + 3600 and
		// is included.
		do {
			if ( cellIndex >= cellCount )
				break;
			EventCell cell = cells[cellIndex];
			int evStartTimeLocal = cell.mEvent.mStartTimeLocal;
			if ( evStartTimeLocal >= endTimeLocal )  {
				endIndex = cellIndex;
				break;
			}
			if ( evStartTimeLocal + cell.mEvent.mDuration > startTimeLocal ) {
				if ( startIndex == -1 ) {
					startIndex = cellIndex;
				}
			}
			cellIndex++;
		}
		while ( true );
		
		// With no cell past the day the range runs to the array end; with no cell touching the day
		// it collapses to empty at endIndex.
		if ( endIndex == -1 ) {
			endIndex = cellCount;
		}
		if ( startIndex == -1 ) {
			startIndex = endIndex;
		}
		mCellStartIndex = startIndex;
		mCellEndIndex = endIndex;
		EventBannerCell[] bannerCells = mParentGridView.mAllDayBanners;
		if ( bannerCells != null ) {
			startIndex = -1;
			endIndex = -1;
			int allDayCount = 0;
			EventBannerCell[] bannerArray = bannerCells;
			int bannerIndex = 0;
			do {
				if ( bannerIndex >= bannerArray.length )
					break;
				EventBannerCell allDayCell = bannerArray[bannerIndex];
				int allDayStartTime = allDayCell.mEvent.mStartTimeLocal;
				if ( allDayStartTime >= endTimeLocal )
					break;
				allDayStartTime += allDayCell.mEvent.mDuration;
				if ( allDayStartTime > startTimeLocal ) {
					// The three-slot array is created once and reused on later calls; only the
					// first mAllDayCount entries are meaningful.
					if ( mAllDayBanners == null ) {
						mAllDayBanners = new EventBannerCell[3];
					}
					mAllDayBanners[allDayCount] = allDayCell;
					allDayCount++;
					// at most three all-day banners are shown
					if ( allDayCount > 2 ) {
						break;
					}
				}
				bannerIndex++;
			}
			while ( true );
			mAllDayCount = allDayCount;
		}
		else {
			mAllDayBanners = null;
			mAllDayCount = 0;
		}
		// While no event is being moved, a banner selection is kept, clamped to the last banner
		// (or -1 when no banners remain), and the cell index is cleared. Otherwise the cell index
		// is clamped into the range; with an empty range it ends equal to mCellEndIndex, which
		// GetSelectedEventCell reports as no selection. While an event is moving, only the cell
		// index is clamped.
		if ( !mParentGridView.EventIsMoving() ) {
			if ( mSelectedBannerIndex != -1 ) {
				if ( mSelectedBannerIndex >= mAllDayCount ) {
					mSelectedBannerIndex = mAllDayCount - 1;
				}
				mSelectedCellIndex = -1;
			}
			else {
				if ( mSelectedCellIndex < mCellStartIndex ) {
					mSelectedCellIndex = mCellStartIndex;
				}
				else
				if ( mSelectedCellIndex >= mCellEndIndex ) {
					mSelectedCellIndex = mCellEndIndex - 1;
				}
			}
		}
		else {
			if ( mSelectedCellIndex < mCellStartIndex ) {
				mSelectedCellIndex = mCellStartIndex;
			}
			else
			if ( mSelectedCellIndex >= mCellEndIndex ) {
				mSelectedCellIndex = mCellEndIndex - 1;
			}
		}
	}
	
	/**
	 * Sets header heights and mCellTop, the y where hour 0 begins, and resizes the view to 24 rows
	 * of kHourPixels plus that top. Example: a floating header whose font ascent is 7 gives a
	 * header height of 8 and mCellTop 10; two banners add 43 + 2, so mCellTop is 55 and the height
	 * becomes 360 + 55 = 415.
	 */
	final void Layout() {
		// Views narrower than 100 pixels draw event text in the small font.
		mEventFont = getWidth() < 100 ? mSmallFont : mFont;
		int alldayLineHeight = mAllDayFont.getAscent() + mAllDayFont.getDescent();
		int defaultHeight = kHourPixels * 24;
		int prevHeight = getHeight();
		if ( mDateHeaderString != null ) {		
			mHeaderLineHeight = alldayLineHeight;		
			if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {		
				// Today is re-read on each layout, so the floating header's color follows the
				// current date.
				mToday.setToday();
				mDateHeaderColor = mToday.getDaysBetween(mStartDate) == 0 ? 
					0xFFFFFF :
					0x5868B0;
				mDateHeaderHeight = mDateHeaderFont.getAscent() + 1;
			}
			else {
				mDateHeaderHeight = alldayLineHeight;
			}
			mCellTop = mDateHeaderHeight + 2;
		}
		else {
			mCellTop = 0;
			mHeaderLineHeight = 0;
			mDateHeaderHeight = 0;
		}		
		
		int allDayCount = mAllDayCount;
		if ( allDayCount > 0 ) {		
			// Each banner row takes 22 pixels, with one pixel dropped from the total.
			mAllDayHeaderHeight = 22 * allDayCount - 1;
			mCellTop += mAllDayHeaderHeight + 2;
			int bannerCellWidth = getWidth() - 6;
			for ( int i = 0; i < allDayCount; ++i ) {
				EventBannerCell bannerCell = mAllDayBanners[i];
				bannerCell.Layout(bannerCellWidth, mAllDayFont);
			}
		}
		else {
			mAllDayHeaderHeight = 0;
		}
		defaultHeight += mCellTop;
		// Resizing happens only when the height actually changes; the parent receives the
		// difference defaultHeight - prevHeight through reflowChildren.
		if ( prevHeight != defaultHeight ) {
			setHeight(defaultHeight);
			View parentView = getParent();
			if ( parentView != null ) {
				parentView.reflowChildren(this, defaultHeight - prevHeight);
			}
		}
	}
	
	/**
	 * Rebinds the view to another day, zeroing the time, and reuses EventChanged to rescan, lay
	 * out and repaint.
	 */
	final void SetStartDate ( Date date ) {
		mStartDate = new Date(date);
		mStartDate.setTime(0);
		EventChanged(null);
	}

	/**
	 * The event argument is not used: any change rescans the whole shared cell array, redoes
	 * layout and repaints.
	 */
	public void EventChanged ( EventRecord event ) {
		UpdateCellIndices();
		Layout();
		invalidate();
	}

	public void EventDiscarded ( EventRecord event ) {
		EventChanged(event);
	}
	
	/**
	 * Computes the part of this view that lies inside the parent's frame, in this view's own
	 * coordinates. The parent's origin gives the vertical scroll, which is removed from the parent
	 * frame before intersecting with this view's frame and shifting by getTop().
	 */
	public final void VisibleRect ( Rect rect ) {
		View parent = getParent();
		parent.getOrigin(mParentOrigin);
		parent.getFrame(rect);
		rect.top -= mParentOrigin.v;
		rect.bottom -= mParentOrigin.v;
		rect.clip(rect, getFrame());
		rect.translate(0, -getTop());
	}

	/**
	 * Time lines and cells are painted first, so the header and banners drawn afterwards cover any
	 * cells scrolled beneath them.
	 */
	public void paint( Pen pen ) {
		mToday.setToday();
		Rect visibleRect = mVisibleRect;
		VisibleRect(visibleRect);
		PaintTimeLines(pen);
		PaintEventCells(pen);		
		if ( mDateHeaderString != null ) {
			int lineHeight = mHeaderLineHeight;
			int xPos = 0;
			if ( mTimeColumnWidth > 0 ) xPos = 2 + mTimeColumnWidth;
			int lineTop = 0;
			int textYPos = visibleRect.top;
			int thisWidth = getWidth();
			int rectTop = visibleRect.top;
			boolean viewIsFocused = isFocused();
			// A floating header follows the top of the visible band, so it stays on screen while
			// the day scrolls.
			if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
				if ( visibleRect.top > 0 ) {
					lineTop = visibleRect.top;
				}
			}
			int ascent;
			if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
				int headerXPos = 1;
				if ( xPos != 0 ) headerXPos = xPos;
				pen.setColor(mDateHeaderColor);
				if ( xPos > 0 ) {
					pen.fillRect(0, lineTop, kTimeColumnWidth, lineTop + mDateHeaderHeight);
				}
				int headerTextColor;
				int headerBackColor;
				// Today's header uses one fixed pair of colors. Other days use the current-day
				// color only when focus highlighting is enabled and the view has focus.
				if ( mToday.getDaysBetween(mStartDate) != 0 ) {
					if ( mShowFocusHighlight && isFocused() ) {
						headerTextColor = 0;
						headerBackColor = Calendar.CurrentDayColor();
					}
					else {
						headerTextColor = 0xFFFFFF;
						headerBackColor = 0x5868B0;
					}
				}
				else {
					headerTextColor = 0;
					headerBackColor = 0xFFFFFF;
				}
				pen.setFont(mDateHeaderFont);
				pen.setColor(headerBackColor);
				pen.fillRect(headerXPos, lineTop, thisWidth - 1, lineTop + mDateHeaderHeight);
				pen.setColor(headerTextColor);
				ascent = mDateHeaderFont.getAscent();
				// The day-of-month number is drawn at the left and the short header string is
				// right-aligned, two pixels from the edge.
				pen.drawText(headerXPos + 2, lineTop + ascent + 1, String.valueOf(mStartDate.getDay()));
				pen.drawText((thisWidth + 1) - mDateHeaderWidth - 2, lineTop + ascent + 1, mDateHeaderString);
				textYPos += mDateHeaderHeight;
				pen.setColor(0xFFFFFF);
				pen.fillRect(0, textYPos, visibleRect.getWidth(), textYPos + 2);
			}
			else {
				ascent = mFont.getAscent();
				pen.setColor(mDateHeaderColor);
				int dateHeaderWidth = thisWidth;
				pen.fillRoundRect(0, lineTop, dateHeaderWidth, lineTop + lineHeight, 5, 5);
				try {
					pen.drawBitmap(0, lineTop, mDateHeaderIcon);
				}
				catch ( Exception e ) {
					DEBUG.p("Exception drawing day header icon: " + e);
					e.printStackTrace();
				}
				pen.setColor(mStyle.getLabelColor(true, false));
				pen.setFont(mFont);
				pen.drawText((dateHeaderWidth/2) - (mDateHeaderWidth/2), ascent, mDateHeaderString);
				// Moves textYPos below the fixed header when the visible band starts inside it.
				if ( textYPos < mDateHeaderHeight + 2 ) {
					textYPos += (mDateHeaderHeight - textYPos) + 2;
				}
			}
			
			int allDayBannerCount = mAllDayCount;
			if ( allDayBannerCount > 0 ) {
				// Banners sit under the header, or at the top of the visible band when it is
				// scrolled lower. They are pushed back up so the whole banner block stays within
				// the view height.
				int allDayHeaderTop = mDateHeaderHeight + 2;
				int allDayHeaderHeight = mAllDayHeaderHeight;
				int bannerTop = rectTop > allDayHeaderTop ?
					rectTop :
					allDayHeaderTop;
				if ( (bannerTop + allDayHeaderHeight) > getHeight() ) {
					bannerTop = getHeight() - allDayHeaderHeight;
				}
				for ( int i = 0; i < allDayBannerCount; ++i ) {
					EventBannerCell bannerCell = mAllDayBanners[i];
					int titleColor;
					// The selected banner is drawn highlighted only while the view has focus.
					if ( mSelectedBannerIndex == i && viewIsFocused ) {
						pen.setColor(0x1c48);
						pen.fillRect(0, bannerTop, thisWidth - 1, bannerTop + 20);
						titleColor = 0xFFFFFF;
					}
					else {
						pen.setColor(0xFFFFFF);
						pen.fillRect(0, bannerTop, thisWidth - 1, bannerTop + 20);
						pen.setColor(0xBBBBBB);
						pen.drawRect(0, bannerTop, thisWidth - 1, bannerTop + 20);
						titleColor = 0;
					}
					pen.setColor(0x5868B0);
					pen.drawLine(1, bannerTop + 20, thisWidth, bannerTop + 20);
					pen.drawLine(thisWidth - 1, bannerTop + 1, thisWidth - 1, bannerTop + 20);				
					pen.drawBitmap(2, bannerTop + 10 - (bannerCell.mIcon.getHeight() >> 1), bannerCell.mIcon);
					pen.setColor(titleColor);
					pen.setFont(mAllDayFont);
					// Text offsets reuse the ascent of whichever header font the branch above
					// used.
					pen.drawText(19, bannerTop + (ascent + 1), bannerCell.mTitle);
					pen.setFont(mAllDayLabelFont);
					pen.drawText(23 + bannerCell.mTitleWidth, (bannerTop + ascent) + 2, bannerCell.mDateString);
					pen.setFont(mAllDayLabelFont);
					pen.drawText(19, bannerTop + (ascent + 9), mStr_AllDayEventLabel);
					bannerTop += 22;
				}
				// Two-pixel divider under the banner block, measured from textYPos.
				int dividerTop = textYPos + mAllDayHeaderHeight;
				pen.setColor(0xFFFFFF);
				pen.fillRect(0, dividerTop, mVisibleRect.getWidth(), dividerTop + 2);
			}
		}
	}

	/**
	 * Draws the hour grid across the visible band, starting below the header and banner areas.
	 * When the hour column is shown, it also fills its background in a morning part and an
	 * afternoon part split at noon, and labels each hour.
	 */
	private final void PaintTimeLines(Pen pen) {
		int timeLinesX = mTimeColumnWidth;
		timeLinesX += 2;
		int lineColor = mShowFocusHighlight && isFocused() ? 0x777777 : 0xFFCC66;
		int lineWidth = getWidth() - timeLinesX;
		int lineTop = mVisibleRect.top;
		int lineBottom = mVisibleRect.bottom;
		// The floating header always occupies the top of the band, while the fixed header counts
		// only when the band starts inside it. Example: visible top 5 and header height 12 give
		// lineTop 5 + 7 + 2 = 14.
		if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
			lineTop += mDateHeaderHeight + 2;
		}
		else if ( lineTop < mDateHeaderHeight ) {
			lineTop += mDateHeaderHeight - lineTop + 2;
		}
		if ( mAllDayHeaderHeight > 0 ) {
			lineTop += mAllDayHeaderHeight + 2;
		}
		if ( mTimeColumnWidth > 0 ) {
			Font timeFont = mTimeFont;
			pen.setFont(timeFont);
			pen.setColor(0xF8F8F8);
			int cellTop = mCellTop;
			// Noon lies 12 rows (180 pixels) below mCellTop, capped at the band bottom.
			int noonCellTop = cellTop + (kHourPixels * 12);
			if ( noonCellTop > lineBottom ) {
				noonCellTop = lineBottom;
			}
			if ( lineTop < noonCellTop ) {
				pen.fillRect(0, lineTop, kTimeColumnWidth, lineBottom);
			}
			pen.setColor(0x5868B0);
			int topBound = noonCellTop;
			if ( topBound < lineTop ) {
				topBound = lineTop;
			}
			if ( topBound < lineBottom ) {
				int botTimeColor = noonCellTop + topBound;
				if ( botTimeColor > lineBottom ) {
					botTimeColor = lineBottom;
				}
				pen.fillRect(0, topBound, kTimeColumnWidth, botTimeColor);
			}
			int fontAscent = timeFont.getAscent() + 1;
			int hour = 0;
			int yPos = cellTop;
			do {
				if ( yPos >= lineBottom || hour >= 24 )
					break;
				int fontColor = mStyle.getTextColor(false);
				int adjustedHour = hour;
				if ( adjustedHour > 11 ) {
					fontColor = mStyle.getTextColor(true);
					adjustedHour -= 12;
				}
				String label;
				// Labels use a 12-hour clock: hours 0 and 12 both read "12" and hour 13 reads "1";
				// from hour 12 on, the other text color is used.
				if ( adjustedHour == 0 ) {
					label = "12";
				}
				else {
					label = String.valueOf(adjustedHour);
				}
				int textYPos = yPos + fontAscent;
				// A label is drawn once its baseline is below lineTop, but a line only at or below
				// lineTop, so neither is drawn into the header band.
				if ( textYPos > lineTop ) {
					pen.setColor(fontColor);
					// Labels are centered on x = 5, the middle of the 10-pixel column.
					pen.drawText(5 - (timeFont.getWidth(label) >> 1), textYPos, label);
				}
				if ( yPos >= lineTop ) {
					pen.setColor(lineColor);
					pen.drawLine(timeLinesX, yPos, timeLinesX + lineWidth, yPos);
				}
				yPos += kHourPixels;
				hour++;
			}
			while ( true );
		}
		else {
			int hour = 0;
			int cellTop = mCellTop;
			pen.setColor(lineColor);
			do {
				if ( cellTop >= lineBottom || hour >= 24 )
					break;
				if ( cellTop >= lineTop ) {
					pen.drawLine(timeLinesX, cellTop, timeLinesX + lineWidth, cellTop);
				}
				cellTop += kHourPixels;
				hour++;
			}
			while ( true );
		}
	}

	/**
	 * Converts a y inside this view to seconds after midnight at 240 seconds per pixel. Example:
	 * mCellTop 55 and y 85 give 30 pixels, so 7200 seconds. Points above the grid return 0, points
	 * more than 360 pixels down return -1, and exactly 360 returns 86400.
	 */
	int GetTimeFromYCoordinate(int yCoord) {
		int cellTop = mCellTop;
		int yPos = yCoord - cellTop;
		if ( yPos < 0 )
			return 0;
		if ( yPos > kDayPixels )
			return -1;
		return yPos * kSecondsPerPixel; // returns the number of seconds since start of the day
	}

	/**
	 * Paints the day's cells that reach into the visible band, clipped to it, then draws arrows
	 * above and below the cell being moved, if it is on this day.
	 */
	private final void PaintEventCells(Pen pen) {
		EventCell[] cells = mEventCells;
		EventCell moveCell = null;
		pen.getClip();
		// Converts stored cell positions into this view. Example: offset 40 and mCellTop 25 give
		// 15, so a cell stored at mTop 100 is drawn at 85.
		int scrollDiff = mCellTopOffset - mCellTop;
		Rect cellRect = mWorkCellRect;
		int currentTime = mToday.getUnixTimeLocal();
		int cellTop = mCellTop;
		int xPos = mTimeColumnWidth;
		boolean isFocused = isFocused();
		if ( xPos > 0 ) xPos++;
		int cellWidth = (getWidth() - xPos) - 1;
		int cellTopBound = mVisibleRect.top;
		int cellBottomBound = mVisibleRect.bottom;
		if ( (mFlags & kFlags_ShowFloatingDayHeader) != 0 ) {
			cellTopBound += mDateHeaderHeight + 2;
		}
		else if ( cellTopBound < mDateHeaderHeight ) {
			cellTopBound += mDateHeaderHeight - cellTopBound + 2;
		}
		if ( mAllDayHeaderHeight > 0 ) {
			cellTopBound += mAllDayHeaderHeight + 2;
		}
		pen.setFont(mEventFont);
		int endIndex = mCellEndIndex;
		int loopIndex = mCellStartIndex;
		do {
			if ( loopIndex >= endIndex )
				break;
			EventCell cell = cells[loopIndex];
			int cellTop2 = cell.mTop - scrollDiff;
			// Because cells are ordered by start, the first one starting below the band ends the
			// loop.
			if ( cellTop2 >= cellBottomBound )
				break;
			int cellBottom = cell.mBottom - scrollDiff;
			if ( cellBottom > cellTopBound ) {
				int cellFillColor;
				int textColor;
				// Cells starting at or after the current time get one fill. Earlier cells get
				// another fill, and their text color depends on whether they are the moving cell
				// or no move is in progress.
				if ( cell.mEvent.mStartTimeLocal >= currentTime ) {
					cellFillColor = 0xC2CCF3;
					textColor = mStyle.getTextColor(false);
				}
				else {
					cellFillColor = 0xF3F5FF;
					if ( mParentGridView.mMoveCell == null || cell == mParentGridView.mMoveCell ) {
						textColor = mStyle.getFrameColor(true, true);
					}
					else {
						textColor = mStyle.getFrameColor(true, false);
					}
				}
				// Clipped edges are placed one pixel outside the band.
				if ( cellTop2 < cellTopBound ) {
					cellTop2 = cellTopBound - 1;
				}
				if ( cellBottom > cellBottomBound ) {
					cellBottom = cellBottomBound + 1;
				}
				cellRect.top = cellTop2;
				cellRect.bottom = cellBottom;
				// mLeft and mRight are fixed-point fractions of the cell width
				cellRect.left = 1 + xPos + (cellWidth * cell.mLeft >> 16);
				// Example: with cellWidth 200, mRight 0x8000 (half of 1 << 16) gives 100, so the
				// right edge is xPos + 100.
				cellRect.right = xPos + (cellWidth * cell.mRight >> 16);
				// The moving cell's clipped rectangle is kept for the arrow drawing after the
				// loop.
				if ( cell == mParentGridView.mMoveCell ) {
					moveCell = mParentGridView.mMoveCell;
					mMoveCellRect.setTo(cellRect);
				}
				// The cell is highlighted only when the view has focus, no banner is selected and
				// this is the selected index.
				cell.Paint(pen, mStyle, cellRect, cellFillColor, textColor, isFocused && mSelectedBannerIndex == -1 && loopIndex == mSelectedCellIndex);
			}
			loopIndex++;
		}
		while ( true );
		// Arrows are centered three pixels left of the cell's midpoint and kept inside the band's
		// top and bottom.
		if ( moveCell != null ) {
			int arrowXPos = mMoveCellRect.left + mMoveCellRect.getWidth() / 2;
			int arrowWidth = kArrowWidth;
			int arrowHeight = kArrowHeight;
			arrowXPos -= 3;
			int arrowYPos = mMoveCellRect.top - arrowHeight;
			if ( arrowYPos < cellTopBound ) {
				arrowYPos = cellTopBound;
			}
			Style.drawArrow(pen, mStyle, arrowXPos, arrowYPos, arrowWidth, arrowHeight, false, 0);
			arrowYPos = mMoveCellRect.bottom + 1;
			int arrowTop = cellBottomBound - arrowHeight;
			if ( arrowYPos > arrowTop ) {
				arrowYPos = arrowTop;
			}
			Style.drawArrow(pen, mStyle, arrowXPos, arrowYPos, arrowWidth, arrowHeight, false, 1);
		}
	}
	
	/**
	 * Returns the unclipped rectangle of a cell in this view's coordinates, using the same scroll
	 * offset and fixed-point fractions as painting. Its width is measured before the one-pixel
	 * column shift and without the trailing -1 that painting uses.
	 */
	Rect GetCellRect ( int cellIndex, Rect rect ) {
		EventCell cell = mEventCells[cellIndex];
		int scrollDiff = mCellTopOffset - mCellTop;
		int xPos = mTimeColumnWidth;
		int cellWidth = getWidth() - xPos;
		if ( xPos > 0 ) xPos++;
		rect.top = cell.mTop - scrollDiff;
		rect.bottom = cell.mBottom - scrollDiff;		
		rect.left = 1 + xPos + (cellWidth * cell.mLeft >> 16);
		rect.right = xPos + (cellWidth * cell.mRight >> 16);
		return rect;
	}
	
	/**
	 * Keys -10 and -1 step the selection upward once per wheel count; key -2 opens the selected
	 * event. Anything not consumed goes to the superclass.
	 */
	public boolean eventWidgetUp ( int key, Event e ) {
		switch ( key ) {
			case -10:
			case -1: {
				if ( HandleWheelUp(e.getWheelCount()) ) return true;
				break;
			}
			case -2: {
				EventRecord event = GetSelectedEvent();
				if ( event != null ) {
					OpenEvent(event);
					return true;
				}
				break;
			}
		}
		return super.eventWidgetUp(key, e);
	}
	
	public boolean eventWidgetDown ( int key, Event e ) {
		switch ( key ) {
			case -10:
			case -1: {
				if ( HandleWheelDown(e.getWheelCount()) ) return true;
				break;
			}
		}
		return super.eventWidgetDown(key, e);
	}
	
	/**
	 * Enter or return opens the selected event. Other keys return false without reaching the
	 * superclass.
	 */
	public boolean eventKeyUp(char ch, Event ev) {
		if (( ch == '\n' ) || ( ch == '\r' ))
		{
			System.err.println("EventKeyUp");
			EventRecord event = GetSelectedEvent();
			if ( event != null ) {
				OpenEvent(event);
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Tries up to wheelCount steps and stops at the first step that moves the selection. Example:
	 * a count of 3 whose first attempt fails and second succeeds returns true after one move. A
	 * count of 0, or any count while an event is moving, returns false.
	 */
	private final boolean HandleWheelUp(int wheelCount) {
		if ( !mParentGridView.EventIsMoving() ) {
			do {
				wheelCount--;
				if ( wheelCount < 0 )
					return false;
			}
			while ( !SelectPrevVisibleCell(false) );
			return true;
		}
		return false;
	}

	private final boolean HandleWheelDown(int wheelCount) {
		if ( !mParentGridView.EventIsMoving() ) {
			do {
				wheelCount--;
				if ( wheelCount < 0 )
					return false;
			}
			while ( !SelectNextVisibleCell(false) );
			return true;
		}
		return false;
	}
	
	/**
	 * A view scrolled to its very top with banners selects the first banner. Otherwise the first
	 * cell overlapping the band is selected, where the band is shrunk by 10 pixels at each end and
	 * starts below the header and banner area. Example: top 100, header 12 and two banners (43)
	 * give 100 + 45 + 10 = 155.
	 */
	final void SelectFirstVisibleCell() {
		VisibleRect(mVisibleRect);
		int visRectTop = mVisibleRect.top;
		if ( mAllDayCount > 0 && visRectTop == 0 ) {
			mSelectedCellIndex = -1;
			mSelectedBannerIndex = 0;
		}
		else {
			int visRectBottom = mVisibleRect.bottom;
			int startPos = visRectBottom - kCellVisibilityThreshold;
			int cellTop = mCellTopOffset - mCellTop;
			if ( visRectTop < mDateHeaderHeight ) {
				visRectTop += mDateHeaderHeight - visRectTop + 2;
			}
			if ( mAllDayHeaderHeight > 0 ) {
				visRectTop += mAllDayHeaderHeight + 2;
			}
			visRectTop += kCellVisibilityThreshold;
			int endIndex = mCellEndIndex;
			int index = mCellStartIndex;
			do {
				if ( index >= endIndex )
					break;
				EventCell cell = mEventCells[index];
				if ( cell.mTop - cellTop >= startPos )
					break;
				if ( cell.mBottom - cellTop > visRectTop ) {
					mSelectedCellIndex = index;
					mSelectedBannerIndex = -1;
					return;
				}
				index++;
			}
			while ( true );
			// With no visible cell, the selection falls back to the first banner; with no banners
			// it is left unchanged.
			if ( mAllDayCount > 0 ) {
				mSelectedCellIndex = -1;
				mSelectedBannerIndex = 0;
			}
		}
	}
		
	/**
	 * Mirrors SelectFirstVisibleCell from the bottom: it scans backward and falls back to the last
	 * banner.
	 */
	final void SelectLastVisibleCell() {
		int cellTop = mCellTopOffset - mCellTop;
		int startIndex = mCellStartIndex;
		VisibleRect(mVisibleRect);
		int visRectTop = mVisibleRect.top;		
		int endPos = mVisibleRect.bottom - kCellVisibilityThreshold;
		if ( visRectTop < mDateHeaderHeight ) {
			visRectTop += mDateHeaderHeight - visRectTop + 2;
		}
		if ( mAllDayHeaderHeight > 0 ) {
			visRectTop += mAllDayHeaderHeight + 2;
		}
		visRectTop += kCellVisibilityThreshold;
		for ( int i = mCellEndIndex - 1; i >= startIndex; i-- ) {
			EventCell cell = mEventCells[i];
			if ( cell.mBottom - cellTop <= visRectTop )
				break;
			if ( cell.mTop - cellTop < endPos ) {
				mSelectedCellIndex = i;
				mSelectedBannerIndex = -1;
				return;
			}
		}
		if ( mAllDayCount > 0 ) {
			mSelectedCellIndex = -1;
			mSelectedBannerIndex = mAllDayCount - 1;
		}
	}
	
	/**
	 * Moves the selection one step down inside the visible band and repaints; returns false when
	 * nothing further is visible.
	 */
	private final boolean SelectNextVisibleCell ( boolean scrollToSelection ) {
		VisibleRect(mVisibleRect);
		int visRectTop = mVisibleRect.top;
		
		if ( mSelectedBannerIndex != -1 ) {
			int nextBanner = mSelectedBannerIndex + 1;
			if ( nextBanner < mAllDayCount ) {
				// Banner rows are estimated 13 pixels apart below the header. Example: banner 1
				// with header height 8 is at 36 and is chosen only if the band's bottom is below
				// that.
				if ( nextBanner * 13 + mDateHeaderHeight + 15 < mVisibleRect.bottom ) {
					mSelectedCellIndex = -1;
					mSelectedBannerIndex = nextBanner;
					invalidate();
					return true;
				}
				return false;
			}
		}
		
		// Reached for a cell selection, or when the last banner is selected, to continue into the
		// timed cells.
		int nextCell = mSelectedCellIndex + 1;
		int endIndex = mCellEndIndex;
		if ( nextCell < endIndex ) {
			int cellTop = mCellTopOffset - mCellTop;
			EventCell cell = mEventCells[nextCell];
			int endPos = mVisibleRect.bottom - kCellVisibilityThreshold;
			if ( visRectTop < mDateHeaderHeight ) {
				visRectTop += mDateHeaderHeight - visRectTop + 2;
			}
			if ( mAllDayHeaderHeight > 0 ) {
				visRectTop += mAllDayHeaderHeight + 2;
			}
			visRectTop += kCellVisibilityThreshold;
			
			int loopIndex = nextCell;
			do {
				if ( loopIndex >= endIndex )
					break;
				EventCell tempCell = mEventCells[loopIndex];
				if ( tempCell.mTop - cellTop >= endPos )
					break;
				if ( tempCell.mBottom - cellTop > visRectTop ) {
					mSelectedCellIndex = loopIndex;
					mSelectedBannerIndex = -1;
					invalidate();
					return true;
				}
				loopIndex++;
			}
			while ( true );
		}		
		return false;
	}
	
	/**
	 * Moves the selection one step up. Banners step back until the first one; cells step back
	 * within the band.
	 */
	private final boolean SelectPrevVisibleCell ( boolean scrollToSelection ) {
		if ( mSelectedBannerIndex != -1 ) {
			if ( mSelectedBannerIndex > 0 ) {
				mSelectedBannerIndex--;
				invalidate();
				return true;
			}
			return false;
		}
		VisibleRect(mVisibleRect);
		int visRectTop = mVisibleRect.top;
		int prevCellIndex = mSelectedCellIndex - 1;
		// Stepping above the day's first cell selects the last banner when there is one.
		if ( prevCellIndex < mCellStartIndex ) {
			if ( mAllDayCount > 0 ) {
				mSelectedCellIndex = -1;
				mSelectedBannerIndex = mAllDayCount - 1;
				invalidate();
				return true;
			}
			return false;
		}
		int cellTop = mCellTopOffset - mCellTop;
		int endPos = mVisibleRect.bottom - kCellVisibilityThreshold;
		EventCell cell = mEventCells[prevCellIndex];
		int startPos = visRectTop;
		if ( startPos < mDateHeaderHeight ) {
			startPos += mDateHeaderHeight - startPos + 2;
		}
		if ( mAllDayHeaderHeight > 0 ) {
			startPos += mAllDayHeaderHeight + 2;
		}		
		startPos += kCellVisibilityThreshold;
		for ( int i = prevCellIndex; i >= mCellStartIndex; i-- ) {
			EventCell tempCell = mEventCells[i];
			if ( tempCell.mBottom - cellTop <= startPos )
				break;
			if ( tempCell.mTop - cellTop < endPos ) {
				mSelectedCellIndex = i;
				mSelectedBannerIndex = -1;
				invalidate();
				return true;
			}
		}
		return false;
	}

	/**
	 * A selected banner always counts as visible; a cell index outside the shared array counts as
	 * not visible.
	 */
	public boolean IsSelectionVisible() {
		if ( mSelectedCellIndex >= 0 && mSelectedCellIndex < mCellCount ) {
			return IsCellVisible(mEventCells[mSelectedCellIndex], 0);
		}
		else {
			if ( mSelectedBannerIndex != -1 ) {
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Reads mVisibleRect as last refreshed by VisibleRect and does not refresh it itself.
	 * extraClipOffset shrinks the band by that many pixels at both ends.
	 */
	boolean IsCellVisible ( EventCell cell, int extraClipOffset ) {
		int endIndex = mCellEndIndex;
		int cellTop = mCellTopOffset - mCellTop;
		int startPos = mVisibleRect.top;
		int endPos = mVisibleRect.bottom - extraClipOffset;
		if ( startPos < mDateHeaderHeight ) {
			startPos += mDateHeaderHeight - startPos + 2;
		}
		if ( mAllDayHeaderHeight > 0 ) {
			startPos += mAllDayHeaderHeight + 2;
		}
		return (cell.mTop - cellTop < endPos &&
				cell.mBottom - cellTop > startPos + extraClipOffset );
	}
	
	/**
	 * Refreshes the visible rect and returns false when it is empty. The banner's y is estimated
	 * with the same 13-pixel spacing used by SelectNextVisibleCell.
	 */
	boolean IsBannerCellVisible ( int bannerIndex, int dividerOffset ) {
		Rect visRect = mVisibleRect;
		Rect drawRect = mWorkCellRect;
		VisibleRect(visRect);
		if ( visRect.top == visRect.bottom )
			return false;
		int cellYPos = mDateHeaderHeight + 15 + dividerOffset + bannerIndex * 13;
		return ( cellYPos < visRect.bottom );
	}
	
	/**
	 * Identity search limited to this day's range; returns -1 when the cell is outside it.
	 */
	final int GetCellIndex ( EventCell cell ) {
		EventCell[] cellArray = mEventCells;
		int endIndex = mCellEndIndex;
		int index = mCellStartIndex;
		do {
			if ( index >= endIndex )
				break;
			if ( cellArray[index] == cell )
				return index;
			index++;
		}
		while ( true );		
		return -1;
	}
	
	final EventCell GetSelectedEventCell() {
		if ( mSelectedCellIndex >= mCellStartIndex && mSelectedCellIndex < mCellEndIndex ) {
			return mEventCells[mSelectedCellIndex];
		}
		return null;
	}
	
	/**
	 * A banner selection wins over any cell index.
	 */
	final EventRecord GetSelectedEvent() {
		if ( mSelectedBannerIndex != -1 )
			return mAllDayBanners[mSelectedBannerIndex].mEvent;
		EventCell cell = GetSelectedEventCell();
		return cell != null ? cell.mEvent : null;
	}
	
	/**
	 * Matches by root UID, using the event's own UID when it has no root event. Because the loops
	 * do not break, the last match wins. Type 2 events are looked up among banners and others
	 * among cells; the other index is left as it was.
	 */
	final void SetSelectedEvent ( EventRecord event ) {
		
		if (event == null) return;
		int rootUID = event.mRootEvent == null ? 
			event.mUID : 
			event.mRootEvent.mUID;
		if ( event.Type() != 2 ) {			
			int endIndex = mCellEndIndex;
			int index = mCellStartIndex;
			EventCell[] cellArr = mEventCells;
			while ( index < endIndex ) {
				if ( cellArr[index].mEvent.EqualsRootUID(rootUID) ) {
					mSelectedCellIndex = index;
				}
				index++;
			}
		}
		else {			
			int endIndex = mAllDayCount;
			EventBannerCell[] cellArr = mAllDayBanners;
			int index = 0;
			while ( index < endIndex ) {
				if ( cellArr[index].mEvent.EqualsRootUID(rootUID) ) {
					mSelectedBannerIndex = index;
				}
				index++;
			}
		}
	}
	
	/**
	 * Posts a window event with code 10 that carries the record.
	 */
	final void OpenEvent ( EventRecord event ) {
		sendEventToWindow(new Event(10, 0, 0, event));
	}
	
	/**
	 * Resets the selection. During a move it selects the moving cell. Otherwise, forward focus
	 * picks the first banner or the first cell, and backward focus picks the last cell when the
	 * shared array is not empty.
	 */
	public void takeFocus ( boolean forward ) {
		EventGridView parent = mParentGridView;
		mSelectedCellIndex = -1;
		mSelectedBannerIndex = -1;
		if ( parent.EventIsMoving() ) {
			mSelectedCellIndex = GetCellIndex(parent.mMoveCell);
			if ( mSelectedCellIndex == -1 ) {
				System.err.println("DayView.TakeFocus: couldn't select move cell!");
			}
		}
		if ( mSelectedCellIndex == -1 ) {
			if ( forward ) {
				if ( mAllDayCount > 0 ) {
					mSelectedBannerIndex = 0;
				}
				else {
					mSelectedCellIndex = mCellStartIndex;
				}
			}
			else if ( mCellCount > 0 ) {
				mSelectedCellIndex = mCellEndIndex - 1;
			}
		}
		super.takeFocus(forward);
	}
	
	/**
	 * Returns true only when the server rect overlaps this view by at least 30 pixels. Example:
	 * for a view spanning 100 to 500, a rect whose top is 480 gives 510 > 500, so it returns
	 * false.
	 */
	public boolean willFocusWithin ( Rect serverRect ) {
		if ( (serverRect.top + kWillFocusWithinZone) > (getTop() + getHeight()) ) {
			return false;
		}
		if ( (serverRect.bottom - kWillFocusWithinZone) < getTop() ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Starts at screen width and 24 hours tall; Init and Layout later add the header height.
	 */
	public DayView () {
		super(0, 0, Screen.getWidth(), kHourPixels * 24);
		initDefaults();
		setAcceptFocus(true);
		mCellTop = 0;
		mFlags = 0;
		mAllDayCount = 0;
		mVisibleRect = new Rect();
		mParentOrigin = new Point();
		mToday = new Date();
		mWorkCellRect = new Rect();
		mMoveCellRect = new Rect();
		
		mSmallFont = Font.findFont("Bort7");
		mTimeFont = Font.findFont("HamiltonBold6");
		mDateHeaderFont = Font.findFont("BortBold7");
		mFont = Font.findBoldSystemFont();
		mAllDayFont = Font.findSystemFont();
		mAllDayLabelFont = Font.findFont("Bort7");
	}
	
	/**
	 * -1 means no banner is selected, which lets the cell index govern selection.
	 */
	private final void initDefaults() {
		mSelectedBannerIndex = -1;
	}
	
	/**
	 * Bit flags combined in the flags argument of Init.
	 */
	static final int kFlags_ShowTimeColumn = 1;
	static final int kFlags_ShowDayHeader = 2;
	static final int kFlags_ShowFloatingDayHeader = 4;
	static final int kFlags_ShowAllDayEvents = 8;
	static final int kFlags_ShowFocusHighlight = 16;
	/**
	 * 15 pixels per hour means 3600 / 15 = 240 seconds, or 4 minutes, per pixel.
	 */
	static final int kHourPixels = 15;
	static final int kMinutePixels = 4;
	static final int kSecondsPerPixel = 240;
	/**
	 * 24 × 15 = 360 pixels for the whole day.
	 */
	static int kDayPixels = kHourPixels * 24;
	static final int kCellFudgeFactor = 2;
	static final int kWeekHeadingHeight = 7;
	/**
	 * Pixels trimmed from each end of the visible band before a cell counts as selectable.
	 */
	static final int kCellVisibilityThreshold = 10;
	static final int kWillFocusWithinZone = 30;
	static final int kTimeColumnWidth = 10;
	static final int kTimeColumnWidthHalf = 5;
	static final int kAllDayMarginTop = 8;
	static final int kArrowWidth = 7;
	static final int kArrowHeight = 4;
	static String mStr_AllDayEventLabel = Calendar.GetAppString(66);
	
	Vector mEvents;
	Date mStartDate;	
	/**
	 * Index into the shared mEventCells array, not relative to mCellStartIndex.
	 */
	int mSelectedCellIndex;
	EventGridView mParentGridView;
	int mFlags;
	/**
	 * Y in this view where hour 0 starts, below the header and banner areas.
	 */
	int mCellTop;
	int mCellTopOffset;
	
	Rect mVisibleRect;
	Point mParentOrigin;
	Date mToday;
	Rect mWorkCellRect;
	Rect mMoveCellRect;
	
	/**
	 * Array owned by the parent grid view and shared across days; mCellCount is its used length.
	 */
	EventCell mEventCells[];
	int mCellCount;
	/**
	 * Half-open range of indices of cells that overlap this day.
	 */
	int mCellStartIndex;
	int mCellEndIndex;
	
	int mSelectedBannerIndex;
	/**
	 * Up to three banners overlapping this day; only the first mAllDayCount entries are
	 * meaningful.
	 */
	EventBannerCell mAllDayBanners[];
	int mAllDayCount;
	int mAllDayHeaderHeight;
	
	int mTimeColumnWidth;
	
	int mHeaderLineHeight;
	String mDateHeaderString;
	int mDateHeaderHeight;
	int mDateHeaderWidth;
	int mDateHeaderColor;
	Bitmap mDateHeaderIcon;	
	
	String mRowHeadings[];
	
	Font mTimeFont;
	Font mSmallFont;
	Font mFont;
	Font mEventFont;
	Font mAllDayFont;
	Font mAllDayLabelFont;
	Font mDateHeaderFont;
	boolean mShowFocusHighlight;
}
