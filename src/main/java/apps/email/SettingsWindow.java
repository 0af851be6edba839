/*
 * Serves as a base for settings screens in the email application, tracking which one is on screen
 * so other code can save and close it. show and hide keep the static s_current pointing at the
 * window last shown, and saveAndHideCurrent uses it to call SaveSettings and then hide.
 * buildActionMenu loads the action menu from a resource and then marks this screen's entry in its
 * settings submenu, so m_settingsSubMenuItemID has to name an item in that submenu beforehand.
 * SaveSettings and revert are empty here, so saving or cancelling changes nothing unless a
 * subclass fills them in.
 */
package apps.email;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;

// **************************************************************************************
// Class SettingsWindow
// **************************************************************************************
public class SettingsWindow extends ScreenWindow implements
	EmailEvents,
	EmailResources
{
	/**
	 * Window last shown; hide sets it back to null.
	 */
	static SettingsWindow s_current;

    /**
     * ID of this screen's entry in the settings submenu; -1 from initialize until set elsewhere.
     */
    int m_settingsSubMenuItemID;

    // **************************************************************************************
	void buildActionMenu(int menuResourceID, int settingsMenuItemID)
    // **************************************************************************************
    {
    	Menu menu = getActionMenu();

    	menu.removeAllItems();
    	// Items are loaded with this window as listener, so their events reach receiveEvent.
    	menu.addFromResource(Email.GetInstance ().getResources (), menuResourceID, this);

    	// Marking needs the freshly loaded items, so it runs after the load.
    	markMoreSettingsMenu(settingsMenuItemID);
    }

    // **************************************************************************************
    public void show()
    // **************************************************************************************
    {
      // Recorded before the base show runs.
      s_current = this;
      super.show();
    }

    // **************************************************************************************
    public void hide()
    // **************************************************************************************
    {
      s_current = null;
      super.hide();
    }

    // **************************************************************************************
    public boolean receiveEvent(Event event)
    // **************************************************************************************
    {
        switch (event.type)
        {
            // 32770 discards edits through revert and closes; 32775 below saves through
            // SaveSettings and closes.
            case 32770:

                this.revert();
                this.hide();

                return true;

            case 32771:
            case 32772:
            case 32773:
            case 32774:

                // These types are re-posted to the application as new events carrying the type
                // only; data and argument are not passed on.
                Email.GetInstance().sendEvent(new Event(event.type));

                return true;

            case 32775:
                this.SaveSettings();
                this.hide();
                return true;
        }

        return super.receiveEvent(event);
    }

    // **************************************************************************************
    protected void markMoreSettingsMenu(int index)
    // **************************************************************************************
    {
        Menu menu = getActionMenu();
        // The chain menu item, submenu, entry is followed with no null checks, so both IDs must
        // exist in the loaded menu.
        MenuItem moreSettingsItem = menu.getItemWithID(index);
        Menu settingsMenu = moreSettingsItem.getSubMenu();
        MenuItem item = settingsMenu.getItemWithID(m_settingsSubMenuItemID);

        // This screen's own entry is shown marked and disabled so it cannot be picked again.
        item.disable();
        item.mark();
    }

    // **************************************************************************************
    static void saveAndHideCurrent()
    // **************************************************************************************
    {
        // Does nothing when no settings window is shown.
        if (s_current != null) {
            s_current.SaveSettings();
            s_current.hide();
        }
    }

    // **************************************************************************************
    protected void SaveSettings()
    // **************************************************************************************
    {
    }

    // **************************************************************************************
    protected void revert()
    // **************************************************************************************
    {
    }

    // **************************************************************************************
    private final void initialize()
    // **************************************************************************************
    {
        m_settingsSubMenuItemID = -1;
    }

    // **************************************************************************************
    public SettingsWindow()
    // **************************************************************************************
    {
    	initialize();
    }
}
