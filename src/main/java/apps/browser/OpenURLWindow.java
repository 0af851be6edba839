/*
 * Shows a one-line entry window at the top of the browse window, with a bold label and a
 * type-ahead text field fed by the browser's URL finder. The constructor gets the finder before
 * Layout runs, because Layout creates the field with it. show clears the field's user data and
 * resets the finder, so each opening starts fresh. Enter, or widget -2 released, goes through
 * SelectURL. SelectURL reads the field's user data, or the typed text if there is none, and then
 * rewrites the field, hides its menu, or hides the window and passes the pattern to the browser as
 * an event.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.Screen;
import danger.ui.StaticText;
import danger.ui.TypeAheadTextField;
import danger.ui.Window;

public class OpenURLWindow extends Window implements Resources, BrowserStrings
{
    /**
     * Layout
     */

    static final int	LEFT_MARGIN			= 5;
    static final int	TOP_MARGIN			= 1;
    static final int	RIGHT_MARGIN			= 6;
    static final int	BOTTOM_MARGIN			= 1;
    static final int	COLUMN_GAP			= 2;

    /**
     * Holds the URL being typed; when its user data is set, SelectURL uses that instead of the
     * typed text.
     */
    TypeAheadTextField	mURLTextField;
    /**
     * Finder taken from the browser in the constructor; it must be set before Layout builds the
     * text field.
     */
    URLFinder		mURLFinder;

    /**
     * OpenURL window initialization
     */

    void Layout()
    {
	int top = 0;

	{
	    StaticText label = new StaticText(Browser.mMe.getString(kGotoLabel));

	    label.setLeft(LEFT_MARGIN);
	    label.setTransparent(true);
	    label.setAlignment(2);
	    label.setFont(Font.findBoldOutlineSystemFont());
	    label.swapStyleColors(6, 7);
	    label.show();
	    addChild(label);

	    mURLTextField = new TypeAheadTextField(mURLFinder);
	    mURLTextField.setListener(this);
	    // The field gets the window's current width minus the left margin, the label, the gap and
	    // the right margin; for example, a width of 240 with a 30-wide label leaves
	    // 240-(5+30+2+6)=197.
	    mURLTextField.setWidth(getWidth() - (LEFT_MARGIN + label.getWidth() + COLUMN_GAP + RIGHT_MARGIN));
	    Layout.positionToRight(mURLTextField, label, COLUMN_GAP);
	    mURLTextField.show();
	    addChild(mURLTextField);

	    // Window height is the field height plus the top and bottom margins; for example, an
	    // 18-high field gives 1+18+1=20.
	    top += TOP_MARGIN + mURLTextField.getHeight() + BOTTOM_MARGIN;

	    // Size is set before the centering calls below, because they center each child inside this
	    // new height.
	    setSize(Screen.getWidth(), top);
	    SetPosition();

	    Layout.centerVertical(label);
	    Layout.centerVertical(mURLTextField);
	}

	setHeight(getHeight() + 1);

	setFocusedChild(mURLTextField);
	// The field gets the browse window as its owner, not this small window.
	mURLTextField.setOwnerWindow(Browser.mMe.GetBrowseWindow());
    }

    void SetPosition()
    {
	// Pins the window to the left edge at the browse window's current top; show calls this again
	// so the position follows that top each time.
	setPosition(0, Browser.mMe.GetBrowseWindow().getTop());
    }

    void SetURL(String url, boolean selectAll)
    {
	mURLTextField.setText(url);
	if (selectAll) mURLTextField.selectAll();
    }

    void ClearURL()
    {
	mURLTextField.clear();
    }

    String GetURL()
    {
	// Builds a new String from the field's characters at the time of the call.
	return new String(mURLTextField.getChars());
    }

    public void paint(Pen pen)
    {
	DrawBackground(pen);
	paintChildren(pen);
    }

    void DrawBackground(Pen pen)
    {
	final int thickness = 1;
	// The first fill grows the bounds by one pixel on the left, top and right (not the bottom) in
	// the background color; the second shrinks all four sides by one and fills in the frame color.
	// Traced, the frame color covers the original bounds except their bottom row, with background
	// color around it.
	Rect	  clip = getBounds();

	pen.setColor(mStyle.getBackgroundColor(true, false));
	clip.left -= thickness;
	clip.top  -= thickness;
	clip.right+= thickness;
	pen.fillRoundRect(clip, 7, 9);

	clip.left += thickness;
	clip.top += thickness;
	clip.right -= thickness;
	clip.bottom -= thickness;

	pen.setColor(mStyle.getFrameColor(true));
	pen.fillRoundRect(clip, 7, 9);
    }

    public void show()
    {
	SetPosition();
	// With the user data cleared, SelectURL falls back to the typed text.
	mURLTextField.setUserData(null); // new text input
	mURLFinder.reset();
	setFocusedChild(mURLTextField);
	super.show();
    }

    public void hide()
    {
	// Focus is dropped while hidden; show gives it back to the text field.
	setFocusedChild(null);
	super.hide();
    }

    public boolean eventWidgetUp(int widgetID, Event ev)
    {
	// Widget -2 runs SelectURL with the event's modifiers and widget -3 hides the window, both
	// reporting handled; any other widget goes to Window.
	boolean result = true;

	switch (widgetID) {
	    case -2:
		SelectURL(ev.modifiers);
		break;
	    case -3:
		hide();
		break;
	    default:
		result = super.eventWidgetUp(widgetID, ev);
		break;
	}

	return result;
    }

    public boolean eventWidgetDown(int widgetID, Event ev)
    {
	// Widget -9 is answered false without being passed on; every other widget goes to Window.
	if (widgetID != -9)
	    return super.eventWidgetDown(widgetID, ev);
	else
	    return false;
    }

    public boolean eventKeyUp(char key, Event ev)
    {
	switch (key) {
	    // Carriage return selects the URL, like widget -2, and reports handled; other keys go to
	    // Window.
	    case '\r':
		SelectURL(ev.modifiers);
		break;

	    default:
		return super.eventKeyUp(key, ev);
	}

	return true;
    }

    void SelectURL(int modifiers)
    {
	// The pattern comes from user data first, then from the typed text. An "edit:" prefix is
	// stripped and the rest is put in the field, so "edit:abc" becomes "abc". With modifier bit 1
	// set and no "search:" prefix, only the menu is hidden. In every other case the window hides
	// and the pattern is sent as event 1.
	String pattern = (String)mURLTextField.getUserData();
	if (pattern == null) pattern = GetURL();

	if (pattern.startsWith("edit:")) {
	    String url = pattern.substring("edit:".length());
	    mURLTextField.setText(url);
	    mURLTextField.setUserData(null); // Allow filtering
	} else if (((modifiers & 1) != 0) &&
	    !pattern.startsWith("search:")) {
	    mURLTextField.hideMenu(); // Fill search URL in the edit field
	} else {
	    hide(); // Use the search URL to open/search the page
	    Browser.mMe.sendEvent(1, 0, 0, pattern);
	}
    }

    /** OpenURLWindow Constructor
     */
    public OpenURLWindow()
    {
	dropOrphanedEvents(false); // Leave message to parent
	// Fetched before Layout, because Layout hands the finder to the new text field.
	mURLFinder = Browser.mMe.GetURLFinder();
	Layout();
    }
}
