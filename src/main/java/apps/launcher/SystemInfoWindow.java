/*
 * A launcher module window that fills itself with one SystemInfoView and turns menu events and
 * keyboard shortcuts into actions: clearing stored settings, showing alerts, posting events to the
 * launcher, toggling the view's mode or bringing the diagnostics bundle forward. Events and keys
 * it does not match go to ModuleWindow's own handlers. createAndShow builds the window and shows
 * it in one call.
 */
package apps.launcher;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceIDs;
import danger.audio.Meta;
import danger.system.Settings;
import danger.util.DEBUG;

class SystemInfoWindow
	extends ModuleWindow
	implements LauncherResources, ResourceIDs, LauncherCommands, LauncherResourceEvents
{
	//=========================================================================
	//	Class creator
	//=========================================================================

	public static ModuleWindow createAndShow()
	{
		ModuleWindow win = (ModuleWindow)new SystemInfoWindow();
		win.show();

		return win;
	}

	//=========================================================================
	//	Support methods
	//=========================================================================

	int getPrefsSubMenuItemID() {return 1;}

	//=========================================================================
	//	Primary event handling
	//=========================================================================

	public boolean receiveEvent(Event event)
	{
		// Starts true so that each matched case reports the event as consumed. Only the default
		// branch asks the superclass for its answer.
		boolean handled = true;

		switch (event.type)
		{
		case 32781:
			Settings.clear();
			break;
		case 32782:
			Settings.clearAuthenticationInfo();
			break;
		case 32783:
			Settings.clearBrowserConnectionInfo();
			break;
		default:
			handled = super.receiveEvent(event);
			break;
		}
		return handled;
	}

	public boolean eventShortcut(char c, Event event)
	{
		// The null character is declined outright and never reaches the superclass.
		if (c < '\1')
			return false;

		switch (c)
		{
		case 'R':
			{
				Launcher.sMe.showAlert(212, this);
			}
			return true;
		case 'i':
			// When this feature is turned off, the break sends 'i' on to the superclass. Otherwise
			// a sound is chosen from the current state, and then the state is flipped.
			if (!Settings.getNetworkAudioFeedbackEnabled())
			{
				break;
			}
			boolean enabled = Settings.getNetworkAudioFeedback();
			if (enabled)
			{
				Meta.play(1879048292);
			} else
			{
				Meta.play(1879048295);
			}
			Settings.setNetworkAudioFeedback(!enabled);
			return true;
		case 'W':
			{
				Launcher.sMe.showAlert(213, this);
			}
			return true;
		case 'X':
			{
				Launcher.sMe.showAlert(211, this);
			}
			return true;

		case 'm':
			// mView is set in the constructor, so it is always present by the time a key arrives.
			mView.ToggleMode();
			return true;

		case 'U':
			// 'U', 'A' and 'N' are not handled here. Each one posts a fresh event to the launcher.
			Launcher.sMe.sendEvent(new Event(13002));
			return true;
		case 'A':
			Launcher.sMe.sendEvent(new Event(13000));
			return true;
		case 'N':
			Launcher.sMe.sendEvent(new Event(13001));
			return true;
		case 'D':
            // If bringToForeground throws NullPointerException, the failure is only logged. The
            // key is still reported as consumed either way.
            Bundle bundle = Bundle.findByClassName("apps.diags.Diags");
            try {
                Registrar.bringToForeground(bundle);
            } catch (NullPointerException e) {
                // The application is probably not installed in the system image.
                DEBUG.p("Could not run the diagnostics tool.");
            }
			return true;
		default:
			break;
		}
		return super.eventShortcut(c, event);
	}

	//=========================================================================
	//	Construction
	//=========================================================================

	public SystemInfoWindow()
	{
		// The title and icon come from the launcher's resources.
		setTitle(Launcher.sMe.getString(159));
		setIcon(Launcher.sMe.getBitmap(25));

		mView = new SystemInfoView();

		mView.setPosition(0, 0);
		// The view covers the whole window and takes focus, so keys typed in the window reach it.
		mView.setActualSize(getWidth(), getHeight());
		mView.show();

		addChild(mView);
		setFocusedChild(mView);

		setupMinimalMenu();
	}

	private SystemInfoView mView;
}
