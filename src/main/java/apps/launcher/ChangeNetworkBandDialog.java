/*
 * Lets the user pick a network band from a popup. onDecoded selects the entry that matches the
 * "networkband" setting, and the two mapping methods convert between a menu item ID and an index
 * into NetworkWindow.kNetworkBandStr. When the user confirms, the dialog shows an alert built from
 * the selected item's title and then hands the mapped index to NetworkWindow.changeNetworkBand.
 */
package apps.launcher;

import danger.app.Event;
import danger.system.Settings;
import danger.ui.AlertWindow;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;

public class ChangeNetworkBandDialog
	extends DialogWindow
	implements LauncherResources, LauncherCommands, LauncherResourceEvents
{
	/**
	 * Only this many leading entries of NetworkWindow.kNetworkBandStr are matched against the
	 * setting.
	 */
	static final int kNumVisibleBandOptions = 2;
	
	PopupMenu m_bandMenu;

	/**
	 *	Finds the band menu and selects the band stored in the settings.
	 */
	public void onDecoded()
	{
		m_bandMenu = (PopupMenu) getDescendantWithID(4);
		restoreMenuFromSettings();
	}

	/**
	 *	Handle events dispatched to this Window.
	 *	@param e the event
	 */
	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
		case 32792:
			show();
			return true;

		case 32795:
			// Reads the selection before the alert is shown; an unknown item ID maps to index 0.
			int oldItem = m_bandMenu.getValueAsItemID();
			AlertWindow aw = Launcher.sMe.getAlert(227, null);
			aw.setMessageFormatText(m_bandMenu.getItem(m_bandMenu.getValue()).getTitle());
			aw.show();
			NetworkWindow.changeNetworkBand(bandMenuItemIDToStringIndex(oldItem));
			return true;

		case 32796:
			Launcher.sMe.showAlert(226, this);
		    return true;

		default:
			return super.receiveEvent(e);
		}
		
	}
	
	/** 
	 *	Reads the "networkband" setting and sets the menu accordingly.
	 */
	final void restoreMenuFromSettings()
	{
		String band = Settings.getStringValue("networkband");
		int index = 0;
		
		if (null != band)
		{
			// If the setting is null or matches none of the first two strings, index stays 0, so
			// the first menu item is selected.
			for (int i = 0; i < kNumVisibleBandOptions; i++)
			{
				if (band.equals(NetworkWindow.kNetworkBandStr[i]))
				{
					index = i;
					break;
				}
			}
		}
		
		int itemId = bandStringIndexToMenuItemID(index);
		m_bandMenu.setValueWithItemID(itemId);
	}
	
	int bandStringIndexToMenuItemID(int stringIndex)
	{
		int itemId = 1;
		// Any index other than 0 or 1 keeps the default item ID 1.
		switch (stringIndex)
		{
			case 0:		itemId = 1;	break;
			case 1:		itemId = 2;	break;
		}
		return itemId;
	}

	int bandMenuItemIDToStringIndex(int menuItemID)
	{
		int stringIndex = 0;
		switch (menuItemID)
		{
			case 1:		stringIndex = 0;	break;
			case 2:		stringIndex = 1;	break;
		}
		return stringIndex;
	}
}
