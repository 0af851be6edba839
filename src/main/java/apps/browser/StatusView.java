/*
 * Draws the browser's status bar: a bold status message, a progress bar, a line of progress text
 * and a pending-request icon, all children of this container. SetMode picks one of three layouts,
 * and each layout shows or hides children and resizes the container to fit. The constructor
 * measures five status strings and keeps the widest, so the message box never needs to resize as
 * UpdateStatusText switches between them. paint fills a rounded background first and then draws
 * the transparent children on top of it.
 */
package apps.browser;

import danger.SystemStrings;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.ProgressBar;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;

public class StatusView extends Container implements Resources, SystemStrings

{
    final static int TOP_MARGIN = 2;
    final static int LEFT_MARGIN = 7;
    final static int kLeftMargin2 = 5;
    final static int RIGHT_MARGIN = 6;
    final static int BOTTOM_MARGIN = 1;

    final static int GAP = 1;

    final static int kMode_Requesting = 0;
    final static int kMode_Loading = 1;
    final static int kMode_PendingRequest = 2;

    /**
     * One of kMode_Requesting, kMode_Loading or kMode_PendingRequest; it selects the layout and
     * the background corner size.
     */
    int mMode;

    StaticText mStatusMessage, mProgressText;
	ProgressBar mProgress;
    ImageView mPendingIconView;

    /**
     * Last state passed to UpdateStatusText, so a repeated state does not reset the text; Reset
     * sets it back to 0.
     */
    int mLastStatusState;

    boolean mDontUpdateStatusText;

    Rect mWorkingRect;
    /**
     * Width in pixels of the widest status string measured so far, with that string kept in
     * mStatusMsgStr.
     */
    int mStatusMsgWidth;
    String mStatusMsgStr;

    Font mFont,mFont2;

    /**
     * Keeps a running maximum: for widths 50, 62 and 58 the field ends at 62 with the matching
     * string.
     */
    void CompareStatusTextWidth(String str)
    {
        int width;

        width = mFont.getWidth(str);
        if (width > mStatusMsgWidth)
        {
            mStatusMsgWidth = width;
            mStatusMsgStr = str;
        }
    }

    void Layout()
    {
        switch (mMode)
        {
            case kMode_Requesting:
                LayoutRequestMode();
                break;
            case kMode_Loading:
                LayoutLoadingMode();
                break;
            case kMode_PendingRequest:
                LayoutPendingRequestMode();
                break;
        }
    }

    void LayoutRequestMode()
    {
		int screenWidth=Screen.getWidth();
        int h;
        int h2;
		final int space=3;

        h = mFont.getAscent() + mFont.getDescent();
		h2 = mFont2.getAscent() + mFont2.getDescent();
		// The 3 pixels of space leave a gap before the progress bar. For a 240-pixel screen and a
		// widest message of 60, statusWidth is 63 and the bar gets 240 - 7 - 6 - 63 - 1 = 163
		// pixels.
		int statusWidth=mStatusMsgWidth+space;

        mStatusMessage.setSize(statusWidth, h );
        mStatusMessage.setPosition(LEFT_MARGIN, TOP_MARGIN);
        mStatusMessage.show();


		int w = screenWidth-LEFT_MARGIN-RIGHT_MARGIN-statusWidth-1;

        mProgress.setWidth(w);
		int yoff=2;
        Layout.positionToRight(mProgress, mStatusMessage, space, yoff);

        mProgress.show();

		int offsetY=TOP_MARGIN+h;

        Layout.positionBelow(mProgressText, mStatusMessage, GAP);
		// positionBelow sets the vertical place under the message, and the left edge is then reset
		// to the margin so the text spans the full width.
		mProgressText.setLeft(LEFT_MARGIN);
        mProgressText.setSize(screenWidth-LEFT_MARGIN-RIGHT_MARGIN, h2);
        mProgressText.show();

        mPendingIconView.hide();

		// Total height is top margin, message line, gap, progress text line and bottom margin, for
		// example 2 + 12 + 1 + 11 + 1 = 27.
		h=offsetY+GAP+h2+BOTTOM_MARGIN;
		
        setSize(screenWidth, h);
    }

    void LayoutLoadingMode()
	{
        int h;
        int screenWidth;
        final int space=3;
        int statusWidth;
		int offsetY=TOP_MARGIN;

		screenWidth=Screen.getWidth();
		h=mFont.getAscent()+mFont.getDescent();
        // Same width rule as request mode, but with the smaller left margin of 5 and with the
        // progress text hidden.
        statusWidth=mStatusMsgWidth+space;

        mStatusMessage.setSize(statusWidth, h);
        mStatusMessage.setPosition(kLeftMargin2,offsetY);

        mStatusMessage.show();

        int w;

        w=screenWidth-kLeftMargin2-RIGHT_MARGIN-statusWidth-1;
        mProgress.setWidth(w);
        Layout.positionToRight(mProgress, mStatusMessage, space, offsetY);
        mProgress.show();
        // The bar is reset to 1 whenever this layout runs.
        mProgress.setValue(1);

		// Only one line tall: 2 + h + 1, with no bottom margin.
		h=offsetY+h+GAP;
        mProgressText.hide();
        mPendingIconView.hide();

        setSize(screenWidth,h);
    }
	
    void LayoutPendingRequestMode()
    {
        int w, h;
		int screenWidth;

		screenWidth=Screen.getWidth();
        h = mFont2.getAscent() + mFont2.getDescent();

        mStatusMessage.hide();
        mProgress.hide();

        int imageY;

        // Centres the icon in the height of one text line. With h = 11 and a 10-pixel icon, (2 +
        // 11 + 1 - 10 + 1) / 2 = 2.
        imageY = (TOP_MARGIN + h + GAP - mPendingIconView.getHeight() + 1) / 2;
        mPendingIconView.setPosition(kLeftMargin2, imageY);
        mPendingIconView.show();

        int space = 3;
        
		Layout.positionToRight(mProgressText, mPendingIconView, 2, space);

        // The text fills the rest of the row beside the icon, for example 240 - 5 - 6 - 3 - 10 =
        // 216 on a 240-pixel screen with a 10-pixel icon.
        w = screenWidth - kLeftMargin2 - RIGHT_MARGIN - space - mPendingIconView.getWidth();
        mProgressText.setSize(w, h);
        mProgressText.show();

        setSize(screenWidth, TOP_MARGIN + h + GAP);
    }

    /**
     * text must not be null, since equals is called on it. The text is set and refitted only when
     * it changes.
     */
    void SetProgressText(String text)
    {
        String origin;

        origin = mProgressText.getText();
        if (!text.equals(origin))
        {
            mProgressText.setText(text);
            mProgressText.fitTextToWidth();
        }
    }

    /**
     * Ignored while mDontUpdateStatusText is set or when the state repeats. States 2, 4, 6, and 7
     * or 8 choose their string; any other state is recorded but leaves the text as it was.
     */
    void UpdateStatusText(int state)
	{
        if (mDontUpdateStatusText)
		{
			return;
		}
		if(mLastStatusState==state)
		{
			return;
		}
        mLastStatusState = state;
		Browser mMe=Browser.mMe;
        switch(mLastStatusState)
        {
            case 2:
                mStatusMessage.setText(mMe.getString(26));
                break;

            case 4:
                mStatusMessage.setText(mMe.getString(27));
                break;

            case 6:
                mStatusMessage.setText(mMe.getString(28));
                break;

            case 7:
            case 8:
                mStatusMessage.setText(mMe.getString(29));
                break;

            default:
                break;
        }
        mStatusMessage.invalidate();
    }

    void SetStatusText(String str)
    {
        mStatusMessage.setText(str);
        mStatusMessage.invalidate();
    }

    void AdvanceThrobber()
    {
        mProgress.advanceState();
    }

    /**
     * Ignored in request mode, for values outside 0 to 100, and when the value is unchanged, so
     * the bar is not set again needlessly.
     */
    void SetProgress(int progress)
    {
		if(mMode==kMode_Requesting)
		{
			return;
		}
		if(progress<0||progress>100)
		{
			return;
		}
        if (mProgress.getValue() == progress)
        {
            return;
        }
        mProgress.setValue(progress);
    }

    int GetProgress()
    {
        int progress;

        progress = mProgress.getValue();
        // Reset stores -1, so callers see 0 instead of a negative value.
        if (progress < 0)
        {
            progress = 0;
        }
        return progress;
    }

    void UpdateProgress()
    {
        mProgress.invalidate();
    }

    void Reset()
    {
        if (mProgress.getValue() != -1)
        {
            mProgress.setValue(-1);
        }

        // Clearing the last state lets the next UpdateStatusText call set its text, even for the
        // state shown before.
        mLastStatusState = 0;

        mDontUpdateStatusText = false;
    }

    public void paint(Pen pen)
    {
		DrawBackground(pen);
		paintChildren(pen);
	}

    void DrawBackground(Pen pen)
    {
		// for round rect
        Rect rect = mWorkingRect;
		getBounds(rect);
        int theColor;
		int rrh=7;	// this number is round rect corner size
		int rrw=7;	// this number is round rect corner size
		rect.top=rect.top+1;
        theColor=0x203070;
        pen.setColor(theColor);
		// Request mode keeps corners of 7; loading and pending-request modes use corners of 5.
		switch (mMode)
		{
			case kMode_Loading:
			case kMode_PendingRequest:
                rrw=5;rrh=5;
				break;
            default:
				break;
		}
        pen.fillRoundRect(rect,rrw,rrh);
    }

	void SetMode(int mode)
	{
		// Layout runs only on an actual change of mode, so repeated calls with the same mode cost
		// nothing.
		if(mMode!=mode)
		{
			mMode=mode;
			Layout();
		}
	}

    int GetMode()
    {
        return mMode;
    }

    public StatusView()
    {
		Browser mMe=Browser.mMe;

        mFont = Font.findBoldOutlineSystemFont();
        mFont2 = Font.findOutlineSystemFont();
        mWorkingRect = new Rect();

        // Starts from string 27 and compares four more, so the stored width is the largest of the
        // five.
        mStatusMsgStr = mMe.getString(27);
        mStatusMsgWidth = mFont.getWidth(mStatusMsgStr);

        CompareStatusTextWidth(mMe.getString(26));
        CompareStatusTextWidth(mMe.getString(28));
        CompareStatusTextWidth(mMe.getString(29));
        CompareStatusTextWidth(mMe.getString(30));

        mStatusMessage = new StaticText(mStatusMsgStr);
        mStatusMessage.setAlignment(0);
        mStatusMessage.setFont(mFont);
        mStatusMessage.swapStyleColors(6, 7);
		mStatusMessage.setTransparent(true);

        // The widest string is used only for construction; the message starts out empty.
        mStatusMessage.setText("");

        addChild(mStatusMessage);

        mProgress = new ProgressBar(0, 0, 100);
        addChild(mProgress);

        mProgressText = new StaticText("");
        mProgressText.setFont(mFont2);
        mProgressText.swapStyleColors(6, 7);
		mProgressText.setTransparent(true);
        mProgressText.setText("");

        addChild(mProgressText);

        Bitmap icon;

        icon = Browser.mMe.getBitmap(2);
        mPendingIconView = new ImageView(icon);
        mPendingIconView.setSize(icon.getWidth(), icon.getHeight());
        addChild(mPendingIconView);
		// The container itself is transparent, and DrawBackground supplies the visible fill.
		setTransparent(true);
    }
}
