/*
 * Draws one history entry as a focusable row: a small icon at the left, then an optional bold
 * title and the URL, each cut to fit beside the icon column. The font, icon and line heights are
 * static, set by the first row built and reused by all later rows. Widget key -2 or Return sends
 * the window an event of type 1 carrying this entry's URL, which HistoryWindow handles as
 * kCmd_HistoryGotoURL.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

class HistoryNodeView extends View implements Resources, BrowserStrings
{
	static Font		mFont;
	static Font		mBoldFont;
	static Bitmap	mIcon;
	static int		mIconColWidth;
	static int		mTitleLineHeight;
	static int		mURLLineHeight;

	static final int	LEFT_MARGIN = 2;
	static final int	TOP_MARGIN = 1;
	static final int	GAP = 2;

	HistoryNode	mNode;

	boolean	HasTitle()
	{
		// A null or empty title counts as no title, which decides both the row height in the
		// constructor and whether paint draws a title line.
		if (mNode.mTitle == null || mNode.mTitle.equals(""))
			return false;
		else
			return true;
	}

	String	GetURL()
	{
		return mNode.mURL;
	}

	String	GetAbbeviatedURL()
	{
		String url = mNode.mURL;

		if (url.startsWith("http://"))
			url = url.substring(7);

		return url;
	}

	public void paint(Pen inPen)
	{
		Rect r = getBounds();
		int lineTop = TOP_MARGIN;
		int ascent = mFont.getAscent();
		String truncated;
		// The text may use the row width left of the icon column, and both lines are truncated to
		// that width.
		int maxWidth = (r.right - r.left) - mIconColWidth;

		if (isFocused())
		{
			inPen.setColor(mStyle.getColor(30));
			inPen.fillRect(r.left, r.top, r.right, r.bottom);
		}

		inPen.setColor(mStyle.getLabelColor(true, isFocused()));

		//	Draw the icon
		inPen.drawBitmap(LEFT_MARGIN, lineTop, mIcon);

		//	If there is a page title then draw it
		if (HasTitle())
		{
			truncated = StringUtils.truncate(mNode.mTitle, maxWidth, mBoldFont, 2);
			inPen.setFont(mBoldFont);
			// The baseline uses the regular font's ascent, even for the bold title line.
			inPen.drawText(mIconColWidth, lineTop + ascent, truncated);
			lineTop += mTitleLineHeight;
		}

		//	Draw the page URL
		truncated = StringUtils.truncate(GetAbbeviatedURL(), maxWidth, mFont, 2);
		inPen.setFont(mFont);
		inPen.drawText(mIconColWidth, lineTop + ascent, truncated);
	}

	void HistoryGotoURL()
	{
		sendEventToWindow(new Event(getWindow(), 1, 0, 0, mNode.mURL));
	}

	public boolean eventWidgetUp(int widgetKey, Event data)
	{
		switch (widgetKey)
		{
			case -2:
				HistoryGotoURL();
				return true;
		}

		return super.eventWidgetUp(widgetKey, data);
	}

	public boolean eventKeyUp(char ch, Event data)
	{
		// Characters below 1 are refused before the switch, leaving the key unhandled.
		if (ch < 1)
			return false;

		switch (ch)
		{
			case '\r':
				HistoryGotoURL();
				return true;

			default:
				return false;
		}
	}

	public HistoryNodeView(HistoryNode inNode)
	{
		mNode = inNode;

		if (mIcon == null)
		{
			mIcon = Browser.sBrowserIconSmall;
			mIconColWidth = LEFT_MARGIN + mIcon.getWidth() + GAP;
		}

		if (mFont == null)
		{
			mFont = Font.findSystemFont();
			mBoldFont = Font.findBoldSystemFont();
			// Each line is ascent plus descent plus one pixel of spacing.
			mTitleLineHeight = mBoldFont.getAscent() + mBoldFont.getDescent() + 1;
			mURLLineHeight = mFont.getAscent() + mFont.getDescent() + 1;
		}

		int minHeight = TOP_MARGIN + mURLLineHeight;	//	the height of the URL line

		//	Do we have a title ?...
		if (HasTitle())
			minHeight += mTitleLineHeight;

		//	If the icon is taller than the text lines then the minHeight is the icon height
		if (minHeight < TOP_MARGIN + mIcon.getHeight())
			minHeight = TOP_MARGIN + mIcon.getHeight();

		setHeight(minHeight);

		setAcceptFocus(true);
	}
}
