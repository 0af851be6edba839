/*
 * Screen window that lists the browsing history. Init must bind descendant 1 as the list and
 * descendant 2 as the message shown when there is no history. Each show() rebuilds the list from
 * the browser's History first. An event of type 1 hides the window and asks the browser to load
 * its URL, or the focused row's URL when it carries none. Every hide also clears the browser's
 * title-bar icon.
 */
package apps.browser;

import danger.app.Event;
import danger.ui.ScreenWindow;
import danger.ui.StaticText;

public class HistoryWindow extends ScreenWindow implements Resources
{
	static final int	kCmd_HistoryGotoURL =					1;

	HistoryView		mView;
	StaticText		mNoHistoryMessageField;

	void	Init()
	{
		Browser b = Browser.mMe;

		mView = (HistoryView)getDescendantWithID(1);
		mView.setActualSize(getWidth(), getHeight());

		mNoHistoryMessageField = (StaticText)getDescendantWithID(2);
	}

	public boolean receiveEvent(Event event)
	{
		boolean	done;

		if (event == null)
			return false;

		done = false;

		switch (event.type)
		{
			case kCmd_HistoryGotoURL:
				HistoryGotoURL((String)event.argument);
				break;
		}

		if (!done)
			done = super.receiveEvent(event);

		return done;
	}

	void	HistoryGotoURL(String inURL)
	{
		// A null argument falls back to the row that has focus in the list.
		if (inURL == null)
			inURL = mView.GetSelectedURL();

		hide();

		Browser.mMe.GotoURL(inURL, false, false);
	}

	void	UpdateView()
	{
		Browser	browser = Browser.mMe;
		History	h = browser.GetHistory();

		if (h.GetList() != null)
		{
			mView.Init(h);
			mView.show();
			mNoHistoryMessageField.hide();
		}
		else
		{
			mView.hide();
			mNoHistoryMessageField.show();
		}
	}

	public void show()
	{
		// Refreshing before super.show means the window appears with current history rather than
		// what it held when last shown.
		UpdateView();
		super.show();
	}

	public void hide()
	{
		super.hide();

		Browser.mMe.hideTitleBarIcon();
	}

	public boolean eventWidgetUp(int widgetKey, Event data)
	{
		switch (widgetKey)
		{
			case -3:
				hide();
				return true;
		}

		return super.eventWidgetUp(widgetKey, data);
	}
}
