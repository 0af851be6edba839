/*
 * Shows one contact address as a focusable row. The label is painted in a 56-pixel left margin,
 * and the address sits in a bold, auto-resizing text box to its right. The constructor keeps the
 * record and loads the shared fonts once. onAddedToParent() creates the box and calls Set(), which
 * builds the multi-line text, fits city, state and zip to the box width, and resizes the view,
 * passing the height change to the parent for reflow. Focus changes recolour the box background
 * and its style 6.
 */
package apps.contacts;

import danger.SystemStrings;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class AddressView extends Container implements Resources, SystemStrings {
	/**
	 * These fonts are shared by every instance and loaded by the first constructor call.
	 */
	static Font		mLabelFont;
	static Font		mBoldFont;
	static int		mLabelFontAscent;

	static final int kLabelMargin = 56; // drawing the address label in this margin
	ContactAddressRecord	mRecord;
	int						mLabelWidth;
	StaticTextBox			mTextView;
	StaticText				mLine2View;
	StaticText				mLine3View;
	Rect					mWindowRect;
	Rect					mWillFocusRect;
	
	public void onAddedToParent() {
		int width = getWidth() - kLabelMargin - 2;
		StaticTextBox tv = new StaticTextBox();
		mTextView = tv;
		tv.setPosition(kLabelMargin, 0);
		tv.setAutoResize(true);
		tv.setAcceptFocus(false);
		tv.setHasBorder(false);
		
		tv.setFont(Font.findBoldSystemFont());
		tv.setWidth(width);
		addChild(tv);
		tv.show();
		
		// This is only a first height; Set() resizes the view again once the text is in.
		setSize(getWidth(), tv.getTop() + tv.getHeight());

		show();

		//	Get the address string set up
		Set(mRecord);
	}
	
	public void paint(Pen p) {
		if (isFocused()) {
			p.setColor(mStyle.getBackgroundColor(true, true));
			p.fillRoundRect(0, 0, getWidth(), getHeight(), 3, 3);
		}				
		
		// draw the label
		p.setColor(mStyle.getLabelColor(true, isFocused()));						
		// mLabelWidth comes from Set(), so painting relies on Set() having run. The label's right
		// edge ends 6 pixels left of the text box: a 30-pixel label starts at x 20.
		p.drawText(kLabelMargin - mLabelWidth - 6, mLabelFontAscent, CardWindow.canonicalAddressLabel(mRecord.GetLabel()));
		
		paintChildren(p);
	}
	
	public void takeFocus(boolean invertHighlight) {
		super.takeFocus(invertHighlight);
		mTextView.setBackgroundColor(mStyle.getBackgroundColor(true, true));
		mTextView.setStyleColor(6, mStyle.getLabelColor(true, true));
	}
	
	public void loseFocus() {
		super.loseFocus();
		mTextView.setBackgroundColor(mStyle.getBackgroundColor(true, false));
		mTextView.setStyleColor(6, mStyle.getLabelColor(true, false));
	}
	
	void Set(ContactAddressRecord addr) {
		String	line;
		String	rest;
		String	street = addr.mStreet != null ? addr.mStreet : "";
		Font	f = mBoldFont;
	
		int	height = getHeight();
		
		mLabelWidth = mLabelFont.getWidth(CardWindow.canonicalAddressLabel(addr.GetLabel()));
	
		line = street;	
		int remainingWidth = mTextView.getWidth();
		
		String city = addr.mCity;
		String state = addr.mState;
		String zip = addr.mZip;
		boolean zipOnLine2 = true;
		
		if (city != null && city.length() > 0) {
			if (state != null && state.length() > 0) {
				int baseWidth = f.getWidth(StringFormat.fromRsrc(95, city, state, zip));
				int cityWidth = f.getWidth(city);
				int stateWidth = f.getWidth(state);
				int zipWidth = f.getWidth(zip);
				int wordWidth = cityWidth + stateWidth;
				int labelWidth = baseWidth - wordWidth;
				int neededWidth = labelWidth + cityWidth + stateWidth + zipWidth;
							
				// When city, state and zip do not fit the box, zip moves to the country line, and
				// the shorter format 96 line of city and state is measured instead.
				if (neededWidth > (remainingWidth)) {
					// try without the zip; it moves to the country line
					zipOnLine2 = false;
					neededWidth = f.getWidth(StringFormat.fromRsrc(96, city, state));
					if (neededWidth > (remainingWidth))	{
						// need to clip something
						int maxCityWidth = ((remainingWidth - labelWidth) * 54428 >> 16); // about 83%
						int maxStateWidth = ((remainingWidth - labelWidth) * 13107 >> 16); // 20%
						// If state is wider than its cap and city fits its cap, state is cut by
						// the overflow. Otherwise state is cut to its cap, and city is also cut to
						// its cap if the line still overflows.
						if (stateWidth > maxStateWidth) {
							int allowedStateWidth = maxStateWidth;
							
							if (cityWidth <= maxCityWidth) // we need to clip state
								allowedStateWidth = stateWidth - (neededWidth - remainingWidth); 
							state = StringUtils.truncate(state, allowedStateWidth, f, 2);

							if (cityWidth + labelWidth + allowedStateWidth > remainingWidth) // clip city
								city = StringUtils.truncate(city, maxCityWidth, f, 2);							
						}
						else {	// clip city
							// City alone absorbs the overflow: needed 230, box 200 and city 120
							// leave city 90 pixels.
							int allowedCityWidth = cityWidth - (neededWidth - remainingWidth);
							city = StringUtils.truncate(city, allowedCityWidth, f, 2);
						}						
					}
				}
				if (line.length() > 0) // make sure we don't start with a newline
					line += '\n';
				if (zipOnLine2) {
					//  We have everything
					rest = StringFormat.fromRsrc(95, city, state, zip);
					line += rest;
				}
				else {
					// city and state only
					rest = StringFormat.fromRsrc(96, city, state);
					line += rest;
				}
			}
			else {
				if (line.length() > 0)			
					line += '\n';				
				// Without a state, format 97 joins city and zip and the whole line is truncated to
				// the box width.
				rest = StringFormat.fromRsrc(97, city, zip);
				line += StringUtils.truncate(rest, remainingWidth, f, 2);
			}
		}
		else if (state != null && state.length() > 0) {
			if (line.length() > 0)			
				line += '\n';				
			rest = StringFormat.fromRsrc(97, state, zip);
			line += StringUtils.truncate(rest, remainingWidth, f, 2);
		}
		
		String country = addr.mCountry;
		// A moved zip prefixes the country with a space, or stands alone if there is no country.
		if (!zipOnLine2) {
			if (country != null && country.length() > 0)
				country = zip + ' ' + country;
			else 
				country = zip;
		}

		if (country != null && country.length() > 0) {
			if (line.length() > 0)
				line += '\n';
			line += StringUtils.truncate(country, remainingWidth, f, 2);
		}

		mTextView.setText(line);
		int pastMessageWithLabelTop = mTextView.getTop() + mTextView.getHeight();
		// Resizes only on a real height change, and hands the parent the difference so that views
		// below can shift.
		if (pastMessageWithLabelTop != height) {
			// we need to update
			setSize(getWidth(), pastMessageWithLabelTop);
			View parent = getParent();
			try {
				parent.reflowChildren(this, pastMessageWithLabelTop - height);
			} catch (NullPointerException e) {
				// not attached to a parent yet
			}
		}
		invalidate();
	}

	/**
	 * Converts r to window coordinates in place, clipped to the window bounds. Focus is refused
	 * unless r overlaps this view by more than 20 pixels at top or bottom. The two Rects are
	 * cached and reused across calls.
	 */
	public boolean willFocusWithin(Rect r) {
		if (mWindowRect == null)
			mWindowRect = new Rect();
		Rect clip = getWindow().getBounds(mWindowRect);
		View parent = getParent();
		parent.localToWindow(r);
		r.clip(r, clip);

		if (mWillFocusRect == null)
			mWillFocusRect = new Rect();
		Rect r2 = getBounds(mWillFocusRect);
		localToWindow(r2);

		if (r.top > r2.bottom - 20)
			return false;
		if (r.bottom < r2.top + 20)
			return false;
		return true;
	}

	AddressView(ContactAddressRecord addr) {
		mRecord = addr;

		// mLabelFont doubles as the flag for all three statics.
		if (mLabelFont == null) {
			mLabelFont = Font.findSystemFont(); 
			mLabelFontAscent = mLabelFont.getAscent();
			mBoldFont = Font.findBoldSystemFont();
		}
	}	
}
