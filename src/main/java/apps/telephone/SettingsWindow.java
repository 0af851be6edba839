/*
 * Base for settings panels. A static records the visible panel, and the action menu gets a shared
 * settings submenu in which this panel's own entry is disabled and marked. Done and cancel events
 * close the panel after save or revert. saveAndHideCurrent lets other code move between panels: it
 * stores the target, saves and hides the current panel, and opens the target only if save returned
 * true or no panel was showing.
 */
package apps.telephone;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.MenuItem;

/**********************************************************************************
**
** SettingsWindow
**
**********************************************************************************/
class SettingsWindow extends PhoneSecondaryWindow implements TelephoneEvents
{
	// the next window to show after the current window is hidden
	
	static int				s_showNextPanelEvent;
	
	/**
	 * Set in show and cleared in hide; saveAndHideCurrent saves and hides whatever it holds.
	 */
	static SettingsWindow	s_current;
	
	/**********************************************************************************
	** SettingsWindow
	**********************************************************************************/
	SettingsWindow ()
	{
	}
	
	/**********************************************************************************
	** buildActionMenu
	**********************************************************************************/
	void buildActionMenu (int menuID, int mainSettingsID)
	{
		Menu 			actions;
		
		actions = getActionMenu ();
		
		// Items are cleared first so a repeated call replaces the menu instead of appending to it.
		actions.removeAllItems ();
		
		actions.addFromResource (Telephone.sMe.getResources(), menuID, this);
		
		addMoreSettingsMenu (mainSettingsID);
	}
	
	/**
	 * The base returns -1; subclasses return their own submenu item, and SettingsGeneralWindow
	 * returns 1.
	 */
	protected int	getSettingsSubMenuItemID () { return -1; }
	
	/**********************************************************************************
	** show
	**********************************************************************************/
 	public void show ()
	{
		s_current = this;
		
		super.show ();
	}
	
	/**********************************************************************************
	** hide
	**********************************************************************************/
	public void hide ()
	{
		s_current = null;
	
		super.hide ();
	}

	/**********************************************************************************
	** EVENTS
	**********************************************************************************/
	public boolean receiveEvent (Event event)
	{
 		boolean result = false;

		switch (event.type)
		{
			case 32788:			
				// Clearing the pending target means a later showNextPanel opens nothing after an
				// ordinary close.
				s_showNextPanelEvent = 0;
				
				// Save's result is ignored here, so the window hides even if save returns false.
				save ();
				hide ();
				
    			result = true;
				break;

			case 32790:		
				s_showNextPanelEvent = 0;
				
				revert ();
				hide ();
				
    			result = true;
				break;			
		}
	
	    // if we did not handle the event, send it along
	    //
	    if (!result)
	        result = super.receiveEvent (event);

    	return (result);
 	}
	
	/**********************************************************************************
	** addMoreSettingsMenu
	**********************************************************************************/
	protected void addMoreSettingsMenu (int mainSettingsItemID)
	{
		MenuItem item;
		
		// get main menu item and add settings submenu
		
		item = getActionMenu ().getItemWithID (mainSettingsItemID);		

		Menu settings = PhoneWindow.getSettingsSubmenu ();

		// The shared settings submenu is attached to the given action item, then this window's own
		// entry is disabled and marked so it cannot reopen itself.
		item.addSubMenu (settings);
		
		item = settings.getItemWithID (getSettingsSubMenuItemID ());

		item.disable ();		
		item.mark ();
	}
	
	/**********************************************************************************
	** save and hide current window
	**********************************************************************************/
	static void saveAndHideCurrent (int nextPanel)
	{
		// Stored first so showNextPanel, whether called here or after a later save, knows the
		// target.
		s_showNextPanelEvent = nextPanel;

		if (s_current != null)
		{
			// If save fails the window still hides but the next panel is not shown, and
			// s_showNextPanelEvent keeps its value.
			boolean save = s_current.save ();

		    s_current.hide ();			
		
			// show the next dialog if save was successful
			
			if (save)
				showNextPanel ();
		}
		else
			// show the next dialog
			
			showNextPanel ();
	}
	
	/**********************************************************************************
	** showNextPanel
	**********************************************************************************/
	static void showNextPanel ()
	{
		// Zero means no panel is pending.
		if (s_showNextPanelEvent != 0)
			PhoneWindow.sMe.showSettingsPanelImmediately (s_showNextPanelEvent);
	}

	protected boolean save ()
	{
		// The default save always succeeds, so saveAndHideCurrent goes on to the next panel.
		return true;
	}
	
	protected void revert ()
	{
	}
}
