/*
 * Runs a dialog that captures one keystroke and makes it the hot key of the bundle passed to the
 * constructor. The constructor shows that app's name, plus an extra hint line when the app already
 * has a key. eventKeyUp assigns a free or already-owned key at once. If another app holds the key,
 * it raises an alert instead, and that alert's event returns through receiveEvent to finish the
 * swap. Backspace clears an existing mapping through the parent JumpShortcutsWindow.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.HotKeyManager;
import danger.audio.Meta;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.StaticText;

class ShortcutAssignWindow extends DialogWindow implements LauncherResources, LauncherCommands
{
    protected void positionDialog()
    {
        centerOnScreen();
    }

    public boolean receiveEvent(Event e)
    {
        switch (e.type)
        {
        case 10002:
            // swap confirmed: take the key away from its old owner
            HotKeyManager.assignHotKey((Bundle) e.argument, (char) 0);
            // Runs after the old owner's mapping is cleared, so the key never ends up bound to two
            // apps at once.
            HotKeyManager.assignHotKey(mApp, (char) e.data);
            // Every assignment path in this dialog sets the parent's mRevertable flag before
            // hiding.
            mParentWindow.mRevertable = true;
            hide();
            return true;

        case 10003:
            hide();
            return true;
        }
        return super.receiveEvent(e);
    }

    public boolean eventWidgetUp(int id, Event e)
    {
        switch (id)
        {
        case -3:
            hide();
            return true;
        }
        return super.eventWidgetUp(id, e);
    }

    public boolean eventKeyUp(char c, Event e)
    {
        // Since c is a char, this catches only the zero character and returns false so the event
        // stays unhandled.
        if (c < 1) {
            return false;
        }
        // Backspace removes a mapping only when one exists; for an unmapped app it falls through
        // to the checks below.
        if ((char)8 == c && HotKeyManager.hotKeyForApp(mApp) != 0) {
            mParentWindow.removeMapping(mApp);
            hide();
            return true;
        }
        // Return goes to the superclass, but the key is always reported as handled.
        if ((char)13 == c) {
            super.eventKeyUp(c,e);
            return true;
        }
        if (c != ' ' && HotKeyManager.validateHotKey(c) != 0) {
            // ignore the key if any modifier other than shift is held
            if (e.modifiers != 0 && (e.modifiers & ~1) != 0) {
                return true;
            }
        
            Bundle app = HotKeyManager.appForHotKey(c);
            // An app pressing its own current key is reassigned directly, with no alert.
            if (app != null && !app.equals(mApp)) {
                AlertWindow alert = Launcher.sMe.getAlert(198, this);
                // Control 1 posts type 10002 with the key in data and the current owner in
                // argument, which is exactly what receiveEvent reads back.
                alert.setEventForControlWithID(1,
                        new Event(10002, 0, c, app));
                alert.show();
            }
            else
            {
                HotKeyManager.assignHotKey(mApp, c);
                mParentWindow.mRevertable = true;
                hide();
            }
            return true;
        } else {
            // Space and keys rejected by validateHotKey play a sound but are still consumed.
            Meta.play(1879048194);
            return true;
        }
    }
    
    ShortcutAssignWindow(JumpShortcutsWindow parent, Bundle app)
    {
        super(true);
        Font bold = Font.findBoldSystemFont();
        
        setListener(this);
        mParentWindow = parent;
        mApp = app;
        setTitle(Launcher.sMe.getString(61));

        StaticText s = new StaticText(Launcher.sMe.getString(59));
        s.setFont(bold);
        addChild(s);
        Layout.centerHorizontal(s);
        s.show();

        StaticText name = new StaticText(app.getDisplayName());
        name.setFont(bold);
        addChild(name);
        Layout.positionBelow(name, s, 2);
        Layout.centerHorizontal(name);
        name.show();

        if (HotKeyManager.hotKeyForApp(app) != 0)
        {
            StaticText hint = new StaticText(Launcher.sMe.getString(60));
            addChild(hint);
            Layout.positionBelow(hint, name, 2);
            Layout.centerHorizontal(hint);
            hint.show();
        }
    }


    Bundle mApp;
    JumpShortcutsWindow mParentWindow;
}
