/*
 * Holds one browser input event: a type code from the constants below, a character, an int payload
 * and the platform Event it came from. All fields are public and are set and read directly.
 */
package apps.browser;

import danger.app.Event;

public class BrowserEvent
{
	public static final int EVENT_ON_KEY_DOWN = 1;
	public static final int EVENT_ON_KEY_UP = 2;
	public static final int EVENT_ON_CLICK = 3;
	public static final int EVENT_ON_SCROLL_UP = 4;
	public static final int EVENT_ON_SCROLL_DOWN = 5;
	public static final int EVENT_ON_SCROLL_LEFT = 6;
	public static final int EVENT_ON_SCROLL_RIGHT = 7;
	public static final int EVENT_ON_PAGE_UP = 8;
	public static final int EVENT_ON_PAGE_DOWN = 9;
	public static final int EVENT_ON_BLUR = 10;
	public static final int EVENT_ON_FOCUS = 11;
	public static final int EVENT_BACK = 12;
	
	/**
	 * Any one of the constants above.
	 */
	public int mEventType;	/* Value of one of the event types defined above. */
	public char mChar;
	public int mData;
	public Event mNativeEvent;
}
