/*
 * Screen window that hosts the SettingsView with child ID 1 and decides whether its edits are
 * kept. Event 38 and widget -3 save to Pref and close, while event 39 reloads the stored values,
 * discarding edits, and closes. Init must run first because it sets mView.
 */
package apps.browser;

import danger.SystemStrings;
import danger.app.Event;
import danger.ui.ScreenWindow;

public class SettingsWindow extends ScreenWindow implements BrowserStrings, Resources, SystemStrings
{
    SettingsView mView;

    void Init()
    {
        Browser mMe = Browser.mMe;

        mView = (SettingsView) getDescendantWithID(1);
        mView.Init();
        setFocusedChild(mView);
    }

    void LoadPref()
    {
        mView.LoadFromPref();
    }

    void Save()
    {
        mView.SaveToPref();
    }

    void Revert()
    {
        // Reloading from Pref throws away unsaved edits, and invalidate redraws the view with the
        // restored values.
        mView.LoadFromPref();
        mView.invalidate();
    }

    public void hide()
    {
        // The ring tone preview is stopped before the window hides, then the browser's title bar
        // icon is cleared.
        mView.Exit();
        super.hide();
        Browser.mMe.hideTitleBarIcon();
    }

    public boolean receiveEvent(Event evt)
    {
        switch (evt.type)
        {
            case 38:
            {
                Save();
                hide();
            }
                return true;
            case 39:
            {
                Revert();
                hide();
            }
                return true;
        }

        return super.receiveEvent(evt);
    }

    public boolean eventWidgetUp(int id, Event event)
    {
        switch (id)
        {
            case -3:
            {
                Save();
                hide();
            }
                return true;
        }
        return super.eventWidgetUp(id, event);
    }
}
