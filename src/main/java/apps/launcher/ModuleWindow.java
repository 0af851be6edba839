/*
 * Base window for the Launcher's settings modules. It builds the action menu from a menu resource
 * with the Launcher's prefs submenu attached, and maps menu events and widget presses onto the
 * hooks canSave, save, revert and restoreDefaults. The default hooks all succeed or do nothing, so
 * a subclass overrides only what it needs. Hiding tells the Launcher through moduleHidden.
 */
package apps.launcher;

import danger.app.Event;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

/************************************************************************************
class ModuleWindow :

	Base class for windows sub-launched from the Launcher, giving them the
	Launcher's action menu and save / revert / restore-defaults handling.
************************************************************************************/

class ModuleWindow extends ScreenWindow
	implements LauncherResources, LauncherResourceEvents
{
	/**
	 * Returns null; subclasses declare their own static createAndShow, which hides this one rather
	 * than overriding it.
	 */
	public static ModuleWindow createAndShow() { return null; }

	protected void addPrefsMenu(int itemID)
	{
		Menu actionMenu = getActionMenu();
		actionMenu.getItemWithID(itemID).addSubMenu(Launcher.sMe.getPrefsMenu());

	}

	protected void setupRestoreMenu()
	{
		setupMenu(253, 1);
	}

	protected void setupCancelMenu()
	{
		setupMenu(254, 1);
	}

	protected void setupEditTextCancelMenu()
	{
		setupMenu(260, 1);
	}

	protected void setupMinimalMenu()
	{
		setupMenu(252, 1);
	}

	/**
	 * Clearing first makes repeated calls replace the menu rather than append to it; the prefs
	 * submenu then hangs under item prefsItemID, which is 1 in every setup helper here.
	 */
	protected void setupMenu(int menuResource, int prefsItemID)
	{
		Menu actionMenu = getActionMenu();
		actionMenu.removeAllItems();
		actionMenu.addFromResource(Launcher.sMe.getResources(), menuResource, this, this);

		addPrefsMenu(prefsItemID);
	}

	public void adjustActionMenuState()
	{
		Launcher.sMe.adjustPrefsSubMenuState();
		getActionMenu().updateTextEditItems(this);
	}

	void resume() {}
	boolean canSave() { return true; }
	boolean save() { return true; }
	public void hide()
	{
		super.hide();
		Launcher.sMe.moduleHidden();
	}

	boolean revert() { return true; }
	void restoreDefaults() {}
	/**
	 * Asks first (alert 192); its Restore sends 32835 back to this window.
	 */
	void askRestoreDefaults() { Launcher.sMe.showAlert(192, this); }

	/**
	 * 32805 only asks first; 32835 is the confirmed restore and redraws afterwards. 32836 hides
	 * only if revert succeeds, while 32832 hides whatever save returns.
	 */
	public boolean receiveEvent(final Event ev)
	{
		switch (ev.type)
		{
			case 32805:
				askRestoreDefaults();
				return true;

			case 32835:
				restoreDefaults();
				invalidate();
				return true;

			case 32836:
			{
				if (revert())
					hide();
				return true;
			}

			case 32832:
			{
				save();
				hide();
				return true;
			}

		}

		return super.receiveEvent(ev);
	}


	/**
	 * Pressing widget -9 on a savable window saves at once and tells the Launcher; the matching
	 * release in eventWidgetUp then does the hiding.
	 */
	public boolean eventWidgetDown(int widgetID, Event ev)
	{
		switch (widgetID)
		{
			case -9:
			{
				if (canSave())
				{
					save();
					Launcher.sMe.moduleHidden();
				}
				break;
			}
		}
		return super.eventWidgetDown(widgetID, ev);
	}

	/**
	 * Widget -3 hides only when save returns true. For -9, a window that cannot save calls save
	 * and stays open, consuming the event; otherwise it hides and falls through to the base
	 * handler.
	 */
	public boolean eventWidgetUp(int widgetID, Event ev)
	{
		switch (widgetID)
		{
			case -3:
			{
				if (save())
					hide();
				return true;
			}

			case -9:
			{
				if (!canSave())
				{
					save();
					return true;
				}

				hide();
				break;
			}
		}
		return super.eventWidgetUp(widgetID, ev);
	}

	/**
	 * The chooser is blocked exactly when canSave returns false.
	 */
	public boolean blocksChooser()
	{
		if (!canSave())
			return true;

		return false;
	}

	int getPrefsSubMenuItemID() { return -1; }

	public ModuleWindow() {}

	public ModuleWindow(boolean useIcon)
	{
		super(useIcon);
	}

}
