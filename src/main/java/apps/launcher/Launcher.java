/*
 * Runs the launcher application. It builds the main LauncherWindow and routes command and system
 * events through receiveEvent to window actions, settings writes, preference module windows and
 * system calls. It also drives the system upgrade offer cycle, whose state is kept across calls: a
 * deferral count, a SystemTimer polled from resume and from event -45, an alarm token, and a start
 * flag that startUpgrade sets so the next resume runs startSystemUpgrade. Only one preference
 * module window is current at a time: switchToModule saves and hides the previous one, and
 * adjustPrefsSubMenuState keeps the prefs submenu marking in step. After service sign-in or SIM
 * unlock, a 2000 timer polls until the check succeeds.
 */
package apps.launcher;

import danger.PartnerStrings;
import danger.SystemStrings;
import danger.app.Alarm;
import danger.app.Application;
import danger.app.Bundle;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.Timer;
import danger.internal.BitmapIDs;
import danger.io.SystemUpgrade;
import danger.system.Authentication;
import danger.system.Hardware;
import danger.system.Settings;
import danger.system.Strings;
import danger.system.SysApp;
import danger.system.SystemTimer;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.NotificationManager;
import danger.ui.Screen;
import danger.ui.ScreenWindow;
import danger.ui.Window;
import danger.util.DEBUG;
import danger.util.StringUtils;

/**
* This class defines the main task of Launcher.
*/
public class Launcher extends Application
	implements	LauncherCommands,
				LauncherResourceEvents,
				LauncherResources,
				SystemStrings,
				PartnerStrings,
				BitmapIDs
{
	//========

	private static final int SECONDS_IN_A_DAY = (24*60*60);
	/**
	 * Passed to SystemTimer when the user picks Later; checkPendingSystemUpgradeOffer re-offers
	 * only once that timer has expired.
	 */
	private static final int SYSTEM_UPGRADE_LATER_TIMEOUT = 120 * 1000;		// "Later" button
	/**
	 * Five times the Later wait (5 * 120 * 1000 = 600000). It is used whenever
	 * Hardware.isSafeToUpgrade reports false, both before an offer and after the battery alert is
	 * dismissed.
	 */
	private static final int SYSTEM_UPGRADE_UNSAFE_TIMEOUT = 5 * SYSTEM_UPGRADE_LATER_TIMEOUT;	// unsafe (power, etc)
	/**
	 * Compared with >= in checkPendingSystemUpgradeOffer. Each Later adds 1 and each in-a-day
	 * alarm adds 5, so three alarms alone reach 15.
	 */
	private static final int SYSTEM_UPGRADE_MAX_DEFER_COUNT = 15;		// after this many deferrals the "Later" choice is no longer offered
	/**
	 * Set to the instance by the constructor, so it holds the most recently constructed Launcher.
	 */
	static Launcher sMe;
    static final boolean DEBUG_SYSTEM_UPGRADE = false;
    static final boolean DEBUG_SHOW_NETSTAT_ITEM = true;

	/**
	 * ID of the prefs submenu item currently marked and disabled, or -1 when none. The constructor
	 * sets it to -1 before anything reads it.
	 */
	private int m_lastMarkedPrefsID;
	private LauncherWindow mWindow;
	private boolean mActive;
	/**
	 * Raised by 1 per Later and by 5 per in-a-day alarm; startUpgrade resets it to 0.
	 */
	private int mSystemUpgradeDeferred;
	/**
	 * Identity token for the in-a-day Alarm. The alarm event is acted on only when its argument is
	 * this same object, so a new token per choice makes earlier alarms no longer match.
	 */
	private Object mSystemUpgradeIn_a_Day;
	/**
	 * Pending re-offer timer, where null means no offer is pending. checkPendingSystemUpgradeOffer
	 * acts only when it is non-null and expired.
	 */
	private SystemTimer mSystemUpgradeTimer;
	/**
	 * Parameters of the latest upgrade offer, read for ForceSystemUpgrade, SystemUpgradeMessage
	 * and SystemUpgradeLabel; offerSystemUpgrade replaces null with an empty IPCMessage.
	 */
	private IPCMessage mSystemUpgradeMessage;
	/**
	 * Only one polling timer is kept: each sign-in or SIM unlock stops the previous one before
	 * replacing it.
	 */
	private Timer mAuthTimer;	// for service authentication
	/**
	 * Current preference module window, or null when none is open; moduleHidden clears it.
	 */
	private ModuleWindow m_currModuleWindow;
	private String mPanelToShow;
	/**
	 * Set by startUpgrade and consumed by the next resume, whose call to startSystemUpgrade clears
	 * it, so the commit runs once per startUpgrade.
	 */
	private boolean mStartSystemUpgrade;
	
	//========

	public void resume ()
	{
		mWindow.clearPhoneNumberBuffer ();
		Screen.setFrontApplication (this);
		mActive = true;
		// True only if startUpgrade ran after the last startSystemUpgrade; the pending commit runs
		// before the re-offer check and before any window is shown again.
		if(mStartSystemUpgrade == true)
			startSystemUpgrade ();
		// The re-offer SystemTimer is only checked by polling, here and on event -45; an expired
		// one brings the offer alert back.
		checkPendingSystemUpgradeOffer ();

		Window w = getFrontWindow ();
		if (w != null)
			w.show ();
		// With a module open, the module resumes instead of the main window and splash screens.
		if (m_currModuleWindow != null)
			m_currModuleWindow.resume ();
		else
		{
            mWindow.show ();
   			mWindow.paintSplashScreens ();
		}

		if(SysApp.isInRegistration ())
		{
			DEBUG.p ("Registration app mysteriously aborted.");
		}
	}


    /**
     * Covers the screen with a blocking white window and disables the power switch, then writes
     * AutoUpgradeDone before committing. On a nonzero result all three steps are undone.
     */
    private final void startSystemUpgrade ()
    {
    	mStartSystemUpgrade = false;	// once per startUpgrade
    	SysApp.setPowerSwitchEnabled (false);
   		WhiteHole window = new WhiteHole ();
    	window.show ();
    	danger.system.Settings.setIntValue ("AutoUpgradeDone", 1);
		// The two arguments are this application's strings 1001 and 1000. A zero result leaves the
		// white window up and the power switch disabled.
		int err = SystemUpgrade.commit (getString (1001),
										getString (1000));
		if (err != 0)
		{
			// for errors, unhide the display
			window.hide ();
			SysApp.setPowerSwitchEnabled (true);
			danger.system.Settings.remove ("AutoUpgradeDone");
			// Error codes other than -2 and -3 restore the screen and power switch but show no
			// alert.
			switch (err)
			{
			case -2:	// battery too low
				showBatteryTooLowAlert ();
				break;
			case -3:	// verification failed
				showUpgradeVerifyFailedAlert ();
				break;
			}
		}
    }


    /**
     * Clearing mActive changes how the splash-screen redraw and bundle-dirty events are handled.
     */
    public void suspend ()
	{
		mActive = false;
	}

	/**
	 * Clearing the current module first lets adjustPrefsSubMenuState re-enable and unmark the old
	 * item without marking a new one.
	 */
	public void moduleHidden ()
	{
		m_currModuleWindow = null;
		adjustPrefsSubMenuState ();
	}

	/**
	 * Most handled cases return true. Cases ending in break (several menu commands and the hint
	 * events) and unmatched events fall through to Application.receiveEvent, so the superclass
	 * sees those too.
	 */
	public boolean receiveEvent (
    	final Event event
    ) {
		switch (event.type)
		{
			// ----------------
			// System upgrade
			// ----------------
			// 
			case kCmd_SystemUpgradeNow:
        		// Safety is checked again when Now is chosen. If unsafe, the battery alert's OK
        		// command either retries or sets the longer wait.
        		if (Hardware.isSafeToUpgrade () == false)
        		{
        			showBatteryTooLowAlert ();
        			return (true);
        		}
				startUpgrade ();
				return (true);
			case kCmd_SystemUpgradeLater:
				// Each Later adds one deferral and schedules a re-offer.
				mSystemUpgradeDeferred += 1;
				mSystemUpgradeTimer = new SystemTimer (SYSTEM_UPGRADE_LATER_TIMEOUT);
				return (true);
			case kCmd_SystemUpgradeIn_a_Day:
        		// Dropping the timer stops polling-based re-offers; only the matching alarm event
        		// sets a new one.
        		mSystemUpgradeTimer = null;
				mSystemUpgradeIn_a_Day = new Object ();
				Alarm a = new Alarm (SECONDS_IN_A_DAY, this, mSystemUpgradeIn_a_Day);
        		a.activate ();
				return (true);
			case kCmd_SystemUpgradeConfirm:
				showUpgradeConfirmAlert ();
				return (true);
			case kCmd_BatteryTooLowOK:
        		if (Hardware.isSafeToUpgrade () == false)
        			mSystemUpgradeTimer = new SystemTimer (SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
				else
					startUpgrade ();
				return (true);
			case kCmd_OfferSystemUpgradeAgain:
				// Passes false, so only a ForceSystemUpgrade field in the offer message removes
				// buttons beyond the defaults.
				offerSystemUpgrade (false);
				return (true);
			case kCmd_UpgradeVerifyFailedOK:
				startUpgrade ();
				return (true);
			case kCmd_DebugSystemUpgrade:
				Registrar.offerSystemUpgrade (new IPCMessage ());
				return (true);
				
			case kCmd_WirelessOptions:
				showDialog (250, null);
				break;
			case kCmd_SoundControls:
				SysApp.displaySoundControls ();
				break;
			case kCmd_DisplayControls:
				SysApp.displayScreenControls ();
				break;
			case kCmd_KeyGuard:
				SysApp.enterKeyGuardMode ();
				break;
			case kCmd_PowerOff:
				SysApp.showConfirmPowerOffDialog ();
				break;
			case kCmd_SwitchToApp:
				mWindow.switchToApp ((Bundle) event.argument);
				break;
			case kCmd_ShowNetStat:
				SysApp.displayNetStatDialog ();
				return (true);
			case kCmd_EditApplicationDiscard:
				{
					// Only asks for confirmation; the discard itself happens on EVENT_DISCARD_APP
					// through mWindow.discardSelectedApp.
					AlertWindow alert = getAlert (188, this);
					alert.setMessageFormatText (mWindow.getSelectedApp().getDisplayName());
					alert.show ();
				}
				break;
			case kCmd_EditApplicationMove:
				mWindow.reorderStart ();
				break;
			case kCmd_EditApplicationSetJumpApp:
				{
					// Written to settings and applied to LauncherWindow at once; the constructor
					// reads the same key back at start.
					Settings.setStringValue ("chooser_default_ring_app", mWindow.getSelectedApp().getName());
					LauncherWindow.setDefaultRingApp (mWindow.getSelectedApp().getName());
				}
				return (true);
			case kCmd_EditApplicationSetAutoBoot:
			   	// Setting and clearing both use chooser_auto_boot_app; clearing writes an empty
			   	// string rather than removing the key.
			   	Settings.setStringValue ("chooser_auto_boot_app", mWindow.getSelectedApp().getName());
				return (true);
			case kCmd_EditApplicationClearAutoBoot:
			   	Settings.setStringValue ("chooser_auto_boot_app", "");
				return (true);
			case kCmd_EditApplicationToggleAnimation:
				{	// toggled state
				// Flips the stored no_animation flag and then reads it back, so sWithAnimation
				// ends as its inverse, just as the constructor sets it.
				Settings.setBooleanValue ("no_animation", !Settings.getBooleanValue ("no_animation", false));
				LauncherWindow.sWithAnimation = !Settings.getBooleanValue ("no_animation", false);
				}
				return (true);
			case kCmd_EditApplicationClearJumpApp:
				{
			   		// The empty string is skipped by the constructor's isEmpty check, and the live
			   		// default goes back to apps.telephone.
			   		Settings.setStringValue ("chooser_default_ring_app", "");
					LauncherWindow.setDefaultRingApp ("apps.telephone");
				}
				return (true);
			case EVENT_REORDER_CANCEL:
				mWindow.reorderCancel ();
				return (true);
			case EVENT_REORDER_DONE:
				mWindow.reorderEnd ();
				return (true);
			case EVENT_DISCARD_APP:
				mWindow.discardSelectedApp ();
				return (true);
			// Shows hints the same way as event -32870; both break, so the superclass also gets
			// the event.
			case 150:
				handleHints ();
				break;

			case -34068:
				// redraw the splash screen if it belongs to the selected app
				try
				{
					Bundle b = (Bundle) event.argument;
					// Ignored while suspended; only a change to the currently selected bundle
					// causes a redraw. A non-Bundle argument throws and is caught and logged.
					if (mActive == true)
					{
						if (b == mWindow.getSelectedApp ())
							mWindow.invalidateSplashScreen ();
					}
				}
				catch (Exception ex)
				{
					ex.printStackTrace ();
				}
				return (true);

			case -34067:
				try
				{
					// The bundle is marked dirty either way; only while active is it first sent
					// event -34069. Exceptions are swallowed.
					Bundle b = (Bundle) event.argument;
					if (mActive)
					{
						b.sysSendEvent (new Event (-34069));
						b.setDirty ();
					}
					else
						b.setDirty ();
				}
				catch (Exception ex) {}
				return (true);

			// Each EVENT_SHOW_* case creates its module window and makes it current;
			// switchToModule saves and hides the previous module first.
			case EVENT_SHOW_ABOUT:
				switchToModule (AboutBox.createAndShow ());
				return true;
			case EVENT_SHOW_AUTOTEXT:
				switchToModule (AutoTextWindow.createAndShow ());
				return true;
			case EVENT_SHOW_BATTERY:
				switchToModule (BatteryDisplayWindow.createAndShow ());
				return true;
			case EVENT_SHOW_DATE:
				switchToModule (DateTimeWindow.createAndShow ());
				return true;
			case EVENT_SHOW_JUMP:
				switchToModule (JumpShortcutsWindow.createAndShow ());
				return true;
			case EVENT_SHOW_KEYGUARD:
				switchToModule (SecurityWindow.createAndShow ());
				return true;
			case EVENT_SHOW_KEYBOARD:
				switchToModule (KeyboardWindow.createAndShow ());
				return true;
			case EVENT_SHOW_LOCALE:
				switchToModule (LocaleWindow.createAndShow ());
				return true;
			case EVENT_SHOW_NETWORK:
				switchToModule (NetworkWindow.createAndShow ());
				return true;
			case EVENT_SHOW_SERVICE:
				switchToModule (ServiceWindow.createAndShow ());
				return true;
			case EVENT_SHOW_SOUND:
				switchToModule (SoundWindow.createAndShow ());
				return true;
			case EVENT_SHOW_SYSINFO:
				switchToModule (SystemInfoWindow.createAndShow ());
				return true;

			// switch to new network prefs module
			case kEvent_SwitchToAPNModule:
				switchToModule (NetworkAPNWindow.createAndShow ());
				return true;
			case kEvent_SwitchToDNSModule:
				switchToModule (NetworkDNSWindow.createAndShow ());
				return true;
			case kEvent_SwitchToUserPassModule:
				switchToModule (NetworkUserPassWindow.createAndShow ());
				return true;

			case -46:
				// Forwarded only to the current module; with no module open the event is dropped
				// but still reported as handled.
				if (m_currModuleWindow != null)
					m_currModuleWindow.receiveEvent (event);
				return (true);
			case -44:
				// A non-IPCMessage argument falls back to an empty message; a null argument stays
				// null and is replaced inside offerSystemUpgrade.
				mSystemUpgradeMessage = null;
				try
				{
					mSystemUpgradeMessage = (IPCMessage) event.argument;
				}
				catch (Exception ex)
				{
					mSystemUpgradeMessage = new IPCMessage ();
				}
				offerSystemUpgrade (false);
				return (true);
			case -45:
				checkPendingSystemUpgradeOffer ();
				return (true);
			case -27:
				// the "in a day" upgrade reminder went off
				if (event.argument == mSystemUpgradeIn_a_Day)
				{
        			// A short 100 timer lets the next resume or -45 event re-offer, and 5
        			// deferrals are added.
        			mSystemUpgradeTimer = new SystemTimer (100);
        			mSystemUpgradeDeferred += 5;
				}
				return (true);
			case -32869:
				mWindow.selectApp ((Bundle) event.argument);
				return (true);
			case -32868:
				mWindow.selectDefaultApp (false);
				return (true);
			case -32867:
				mWindow.appListChanged ();
				return (true);
			case -32870:
				handleHints ();
				break;
			case -34076:
				// event.data of 1 passes true; any other value passes false.
				mWindow.setLauncherShortcutHandled (event.data == 1);
				return (true);
			// ----------------
			// Service Authentication
			// ----------------
			case kEvent_SignIn:
				// After login starts, a Timer(2000, true, ...) tagged kSignIn raises -26 events
				// that stop it once isServiceAuthenticated is true.
				Authentication.serviceLogin (true);	// true for logging in by user
				if (mAuthTimer != null)
					mAuthTimer.stop ();
				mAuthTimer = new Timer (2000, true, this, new MyTimerContext (MyTimerContext.kSignIn));
				mAuthTimer.start ();
				return (true);
			case kEvent_UnlockSIM:
				// SIM unlock is polled first; once the SIM is unlocked its timer is replaced by a
				// sign-in timer.
				Authentication.simValidation ();
				if (mAuthTimer != null)
					mAuthTimer.stop ();
				mAuthTimer = new Timer (2000, true, this, new MyTimerContext (MyTimerContext.kSIMUnlock));
				mAuthTimer.start ();
				return (true);
			case -26:
				// authentication polling timer
				if (event.argument instanceof MyTimerContext)
				{
					MyTimerContext tc = (MyTimerContext) event.argument;
					switch (tc.mType)
					{
					// Any unknown type is treated as sign-in.
					case MyTimerContext.kSignIn:
					default:
						if (Authentication.isServiceAuthenticated () == true)
							mAuthTimer.stop ();
						break;
					case MyTimerContext.kSIMUnlock:
						if (Authentication.isSIMUnlocked () == true)
						{
							mAuthTimer.stop ();
							mAuthTimer = new Timer (2000, true, this, new MyTimerContext (MyTimerContext.kSignIn));
							mAuthTimer.start ();
						}
						break;
					}
				}
				return (true);
			default:
				break;
		}
		return (super.receiveEvent (event));
    }

    /**
     * Each of the three helpers sets one named sound-profile pending icon and leaves the others
     * untouched.
     */
    static void setFlashIconVisible (
    	final boolean inVisible
    ) {
		NotificationManager.setPendingIconVisible ("sound-profile-flash", inVisible);
    }

    static void setMuteIconVisible (
    	final boolean inVisible
    ) {
		NotificationManager.setPendingIconVisible ("sound-profile-mute", inVisible);
    }

    static void setVibrateIconVisible (
    	final boolean inVisible
    ) {
		NotificationManager.setPendingIconVisible ("sound-profile-vibrate", inVisible);
    }

    //========

    private final void switchToModule (
		ModuleWindow inNewModule
	) {
		// The new module comes from createAndShow; this method neither shows it nor adjusts the
		// prefs submenu.
		if (m_currModuleWindow != null)
		{
			m_currModuleWindow.save ();
			m_currModuleWindow.hide ();
		}
		m_currModuleWindow = inNewModule;
	}

	// A module has been shown or hidden - mark and disable the prefs submenu
	// item of the current module, and restore the previously marked one
	void adjustPrefsSubMenuState ()
	{
		// Example: going from a module with item 7 to none re-enables and unmarks item 7, stores
		// -1 and marks nothing.
		Menu menu = mWindow.getPrefsMenu ();
		if (m_lastMarkedPrefsID != -1)
		{
			MenuItem mi = menu.getItemWithID (m_lastMarkedPrefsID);
			mi.enable ();
			mi.unmark ();
		}
		if (m_currModuleWindow != null)
			m_lastMarkedPrefsID = m_currModuleWindow.getPrefsSubMenuItemID ();
		else
			m_lastMarkedPrefsID = -1;
		if (m_lastMarkedPrefsID != -1)
		{
			MenuItem mi = menu.getItemWithID (m_lastMarkedPrefsID);
			mi.disable ();
			mi.mark ();
		}
	}

    void checkPendingSystemUpgradeOffer ()
    {
    	// Returns unless a re-offer timer exists and has expired. From 15 deferrals on,
    	// inCrankSystemUpgrade is true, which removes frame button 2.
    	if (mSystemUpgradeTimer == null || mSystemUpgradeTimer.hasExpired () == false)
    		return;
    	boolean canOfferUpgradeAgain = false;
    	if (mSystemUpgradeDeferred >= SYSTEM_UPGRADE_MAX_DEFER_COUNT)
    		canOfferUpgradeAgain = true;
      	offerSystemUpgrade (canOfferUpgradeAgain);
    }

	void offerSystemUpgrade (
    	final boolean inCrankSystemUpgrade
    ) {
    	// When unsafe, sets the long wait and returns without showing anything;
    	// checkPendingSystemUpgradeOffer brings the offer back.
    	if (mSystemUpgradeMessage == null)
    		mSystemUpgradeMessage = new IPCMessage ();
		if (Hardware.isSafeToUpgrade () == false)
		{
			mSystemUpgradeTimer = new SystemTimer (SYSTEM_UPGRADE_UNSAFE_TIMEOUT);
			System.err.println ("offerSystemUpgrade: not safe to offer upgrade, deferring...");
			return;
		}
		boolean forceSystemUpgradeOffer = false;
		// A nonzero ForceSystemUpgrade removes frame buttons 1 and 2, while inCrankSystemUpgrade
		// alone removes only button 2.
		if (mSystemUpgradeMessage.findInt ("ForceSystemUpgrade") != 0)
			forceSystemUpgradeOffer = true;
		AlertWindow alert = getAlert (71, this);
		String message;
		// Message and title come from the IPC message when present; otherwise string -9752 becomes
		// the format text and the title is left unchanged.
		if ((message = mSystemUpgradeMessage.findString ("SystemUpgradeMessage")) != null)
			alert.setMessage (message);
		else
			alert.setMessageFormatText (Strings.get (-9752));
		String label;
		if ((label = mSystemUpgradeMessage.findString ("SystemUpgradeLabel")) != null)
			alert.setTitle (label);
		if (forceSystemUpgradeOffer == true)
			alert.removeFrameButtonWithID (1);
		if (forceSystemUpgradeOffer == true || inCrankSystemUpgrade == true)
			alert.removeFrameButtonWithID (2);
		alert.show ();
    }

	void showUpgradeConfirmAlert ()
	{
		getAlert (57, this).show ();
	}

    void startUpgrade ()
    {
		// Resets the deferrals and the re-offer timer, so no offer reappears, and sets the flag
		// the next resume acts on.
		mSystemUpgradeDeferred = 0;
  		mStartSystemUpgrade = true;
        mSystemUpgradeTimer = null;
		Registrar.showChooser ();
    }

    void showBatteryTooLowAlert ()
    {
    	showAlert (190, this);
    }

    void showUpgradeVerifyFailedAlert ()
    {
    	showAlert (191, this);
    }

	void handleHints ()
	{
		HintWindow.newInstance ();
	}

	Menu getPrefsMenu ()
	{
		return mWindow.getPrefsMenu ();
	}

	private final void clearLastMarkedPrefsID ()
	{
		m_lastMarkedPrefsID = -1;
	}

	/**
	 * Reads the animation, default ring app and cross-fade settings into LauncherWindow statics.
	 * An empty ring-app value keeps LauncherWindow's default, and cross-fade is switched on only
	 * for exactly 1.
	 */
	public Launcher ()
	{
		clearLastMarkedPrefsID ();

		sMe = this;

		Screen.setFrontApplication (this);

		mWindow = new LauncherWindow ();

		LauncherWindow.sWithAnimation = !Settings.getBooleanValue ("no_animation", false);

		String defaultRingApp = Settings.getStringValue ("chooser_default_ring_app");
		if (StringUtils.isEmpty (defaultRingApp) == false)
			LauncherWindow.setDefaultRingApp (defaultRingApp);

		if (Settings.getIntValue ("chooser_cross_fade", 0) == 1)
			LauncherWindow.sWithCrossFade = true;
	}

	/**
	 * Tags each authentication timer with what it polls; mType selects the check made by the -26
	 * handler.
	 */
	private static final class MyTimerContext
	{
		static final int kSIMUnlock = 1;
		static final int kSignIn = 2;
		int mType;
		MyTimerContext (
			final int inType
		) {
			mType = inType;
		}
	}

	/**
	 * Full-screen white window shown while the upgrade commits; its three overrides return true,
	 * so floating controls, the chooser and the back button are blocked.
	 */
	private static final class WhiteHole extends ScreenWindow
	{
		//--------
		public final boolean blocksFloatingControls ()
		{
			return (true);
		}
		public final boolean blocksChooser ()
		{
			return (true);
		}
		public final boolean blocksBackButton ()
		{
			return (true);
		}
		//--------
		WhiteHole ()
		{
			super (true);
			setBackgroundColor (0xffffff);
			setTransparent (true);
		}
	}
}
