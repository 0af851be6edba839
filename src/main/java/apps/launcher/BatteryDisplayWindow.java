/*
 * Shows a battery reading and edits the backlight, the contrast and one of two layout-dependent
 * power options: a light-meter checkbox on one screen layout, or a deep-sleep group box with an
 * idle-time popup on the other. onDecoded binds widgets by layout, copies the starting settings
 * into the mOrig fields and registers for battery events. receiveEvent applies each control change
 * to the system at once, so save has nothing to write. revert pushes the copied settings back,
 * restoreDefaults pushes fixed values, and Update refreshes the reading and the contrast slider.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.sleep.Sleep;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.system.Settings;
import danger.system.SysApp;
import danger.ui.CheckBox;
import danger.ui.EventManager;
import danger.ui.GroupBox;
import danger.ui.PopupMenu;
import danger.ui.Screen;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

public class BatteryDisplayWindow extends ModuleWindow
	implements LauncherResources, LauncherResourceEvents, PreferenceConstants, SystemStrings, ResourceIDs
{
    /**
     * Event types carried by the items of the two delay popups; each item's event data holds its
     * delay in seconds.
     */
    static final int kCmdAutoBacklightTime	= 1;
    static final int kCmdDeepSleepTime		= 2;

	StaticText mBatteryPercent;
	CheckBox mAutoBacklight;
	PopupMenu mBacklightTime;
	Slider mContrastSlider;
	CheckBox mUseLightMeter;
	PopupMenu mIdleTime;
	GroupBox mPsGroupbox;

	/**
	 * Set from the same color-space test that createAndShow uses to pick the layout; it decides
	 * which widget IDs are bound and which power option revert and restoreDefaults touch.
	 */
	boolean m_colorDevice;

	/**
	 * Settings read in onDecoded, before any edit, so revert can put them back; only the fields
	 * for the current layout's power option are filled.
	 */
	boolean mOrigAutoBacklight;
	int mOrigBacklightDelay;
	boolean mOrigUseLightMeter;
	boolean mOrigDeepSleepEnabled;
	int mOrigDeepSleepDelay;

	static public ModuleWindow createAndShow()
	{
		Launcher lc = Launcher.sMe;
		int resourceId = 245;
		// The two screen resources place the same controls under different widget IDs, so
		// onDecoded must apply this same test when it looks them up.
		if(Screen.getColorSpace()!=259) {
			resourceId = 244;
		}
    	ModuleWindow mpw = (ModuleWindow) lc.getResources().getScreen(resourceId);

		mpw.show();
        return mpw;
	}

	public void onDecoded()
	{
		addPrefsMenu(1);

		m_colorDevice = Screen.getColorSpace()!=259;

		if (m_colorDevice) {
			mBatteryPercent = (StaticText) getDescendantWithID(4);
			mContrastSlider = (Slider)getDescendantWithID(6);
			mAutoBacklight = (CheckBox)getDescendantWithID(8);
			mBacklightTime = (PopupMenu)getDescendantWithID(10);
		} else {
			mBatteryPercent = (StaticText) getDescendantWithID(4);
			mContrastSlider = (Slider)getDescendantWithID(10);
			mAutoBacklight = (CheckBox)getDescendantWithID(12);
			mBacklightTime = (PopupMenu)getDescendantWithID(14);
		}

		// Only the matching branch binds its widgets; mUseLightMeter, or mPsGroupbox and
		// mIdleTime, stay null on the other layout.
		if (m_colorDevice) {
			mUseLightMeter = (CheckBox)getDescendantWithID(12);
			mOrigUseLightMeter = Preferences.getBooleanValue("LTMR", true);
			mUseLightMeter.setValue(mOrigUseLightMeter?1:0);
			Hardware.useLightMeter(mOrigUseLightMeter);
		} else {
			mPsGroupbox = (GroupBox)getDescendantWithID(6);
			mOrigDeepSleepEnabled = Preferences.getBooleanValue( "DSEN", true);
			mPsGroupbox.setValue(mOrigDeepSleepEnabled?1:0);
			mIdleTime = (PopupMenu) getDescendantWithID(8);
			// The stored delay is in seconds, with 600 when unset; passing true also fills the
			// popup, which must happen only once.
			mOrigDeepSleepDelay = Preferences.getIntValue("DSDL", 600);
			setDeepSleepDelayValue(mOrigDeepSleepDelay, true);
		}

		mContrastSlider.setValue(Hardware.getContrastMax());
		mContrastSlider.setMinValue(Hardware.getContrastMin());
		mContrastSlider.setMaxValue(Hardware.getContrastMax());

		mOrigAutoBacklight = SysApp.automaticBacklight();
		mAutoBacklight.setValue(mOrigAutoBacklight?1:0);
		mOrigBacklightDelay = SysApp.getBacklightDelay();
		// Fills the backlight popup and selects the entry nearest the current delay.
		setBacklightDelayValue(mOrigBacklightDelay, true);

		EventManager.registerForBatteryEvents(this);

		Update();
	}

	int getPrefsSubMenuItemID()
	{
		return 3;
	}

	/**
	 * Writes nothing and reports success, because receiveEvent has already applied each change.
	 */
	public boolean save()
	{
		return true;
	}

	public boolean receiveEvent(Event e)
	{
		switch (e.type)
		{
			case -15:
				Update();
				return true;

			/*
			 * Apply the backlight on/off duration chosen in the popup.
			 */
			case kCmdAutoBacklightTime:
				// e.data is the item's seconds value set in setBacklightDelayValue, for example
				// 120 for the two-minute entry.
				SysApp.automaticBacklight(mAutoBacklight.getValue()==1);
				SysApp.setBacklightDelay(e.data);
				return true;
			/*
			 * Apply the deep sleep delay chosen in the popup.
			 */
			case kCmdDeepSleepTime:
				// e.data is minutes times 60 from setDeepSleepDelayValue, so the 30-minute entry
				// passes 1800 to both calls.
				Sleep.setDeepSleepInitialTimeout(e.data);
				Preferences.setIntValue( "DSDL", e.data);
				return true;
			case 32800:
				int contrast = e.data;
				Hardware.setContrast(contrast);
				Settings.setContrast(contrast);
				return true;

			case 32801:
				boolean flag = mAutoBacklight.getValue()==1;
				SysApp.automaticBacklight(flag);
				// When the checkbox is turned on, the delay is taken again from the popup's
				// selected item, so the backlight uses what the popup currently shows.
				if (flag) SysApp.setBacklightDelay(mBacklightTime.getItem(mBacklightTime.getValue()).getEvent().data);
				return true;

			case 32802:
				flag = mUseLightMeter.getValue()==1;
				Preferences.setBooleanValue("LTMR", flag);
				Hardware.useLightMeter(mUseLightMeter.getValue()==1);
				return true;

			case 32803:
				flag = mPsGroupbox.getValue()==1;
				if( flag && !SysApp.getKeyGuardEnabled() )
				{
					// don't allow psuedo-sleep when the keyguard is off
					SysApp.setKeyGuardEnabled( true );
					SysApp.setKeyGuardDelay( 300000 );
				}
			    Sleep.setDeepSleepEnabled(flag);
				Preferences.setBooleanValue( "DSEN", flag);
				return true;

			default:
				return super.receiveEvent(e);
		}
	} // end BatteryDisplayWindow.receiveEvent() {}

	void Update()
	{
		int level = Hardware.getBatteryLevel();

		// don't let zero represent non-zero values
		int tens_digit = level / 10;
		// For example, a level of 5 gives 0 and is raised to 1, 47 gives 4, and 0 stays 0.
		if (tens_digit == 0 && level != 0) tens_digit = 1;

		int state = Hardware.getBatteryState();
		if (state==7) {
			mBatteryPercent.setText(Launcher.sMe.getString(235));
		} else {
			mBatteryPercent.setText(StringFormat.fromRsrc(236, String.valueOf(tens_digit)));
		}
		mBatteryPercent.calcSizeToFit();

		int contrast = Hardware.getContrast();

		// The reading is clamped to the slider's range, so a value of 2 with a minimum of 5 shows
		// as 5.
		if (contrast < Hardware.getContrastMin()) {
			contrast = Hardware.getContrastMin();
		} else if(contrast > Hardware.getContrastMax()) {
			contrast = Hardware.getContrastMax();
		}

		mContrastSlider.setValue(contrast);

		invalidate();
	}

    public void hide()
    {
		// help close slider popup and discards trackstate
		mContrastSlider.exitPopup();
    	super.hide();
	}

	void setAutoBacklightValue(boolean state)
	{
		mAutoBacklight.setValue(state?1:0);
	}

	void setDeepSleepDelayValue(int delay, boolean doPopulation)
	{
		// delays in minutes; the stored delay is in seconds
		int delays[] = { 1, 5, 10, 30, 60, 180 };

		int max = delays.length;
		for (int i = 0; i < max; i++) {
			// The same loop both builds the menu (when doPopulation is true) and picks the
			// selection, so the items' order matches the array's order.
			int minutes = delays[i];

			if (doPopulation) {
				String text;

				// Values under an hour use minute strings, with 239 for exactly one; 60 and 180
				// become 1 and 3 hours with strings 241 and 242.
				if (minutes < 60) {
					if (minutes == 1) {
						text = StringFormat.fromRsrc(239, String.valueOf(minutes));
					} else {
						text = StringFormat.fromRsrc(240, String.valueOf(minutes));
					}
				} else {
					int hours = minutes / 60;

					if (hours == 1) {
						text = StringFormat.fromRsrc(241, String.valueOf(hours));
					} else {
						text = StringFormat.fromRsrc(242, String.valueOf(hours));
					}
				}

				mIdleTime.addItem(text, kCmdDeepSleepTime, minutes * 60, null, this);
			}

			// use "<=" so that if an exact match is not found, the
			// closest smallest option will be used as the default.
			if (minutes * 60 <= delay) {
				mIdleTime.setValue(i);
			}
		}
	}

	void setBacklightDelayValue(int delay, boolean doPopulation)
	{
		int delays[] = { 15, 30, 60, 120, 300 };

		int max = delays.length;
		for (int i = 0; i < max; i++) {
			int seconds = delays[i];

			if (doPopulation) {
				String text;

				// 15 and 30 use the seconds string; 60, 120 and 300 become 1, 2 and 5 minutes. A
				// delay of 200 selects index 3 (120 seconds).
				if (seconds < 60) {
					text = StringFormat.fromRsrc(238, String.valueOf(seconds));
				} else {
					int minutes = seconds / 60;

					if (minutes == 1) {
						text = StringFormat.fromRsrc(239, String.valueOf(minutes));
					} else {
						text = StringFormat.fromRsrc(240, String.valueOf(minutes));
					}
				}

				mBacklightTime.addItem(text, kCmdAutoBacklightTime, seconds, null, this);
			}

			// use "<=" so that if an exact match is not found, the
			// closest smallest option will be used as the default.
			if (seconds <= delay) {
				mBacklightTime.setValue(i);
			}
		}
	}

	boolean revert()
	{
		mAutoBacklight.setValue(mOrigAutoBacklight?1:0);
		// false only moves the selection, because the items were already added in onDecoded;
		// passing true again would add a second set.
		setBacklightDelayValue(mOrigBacklightDelay, false);
		SysApp.automaticBacklight(mOrigAutoBacklight);
		SysApp.setBacklightDelay(mOrigBacklightDelay);
		if (m_colorDevice) {
			mUseLightMeter.setValue(mOrigUseLightMeter?1:0);
			Hardware.useLightMeter(mOrigUseLightMeter);
			Preferences.setBooleanValue("LTMR", mOrigUseLightMeter);
		} else {
			mPsGroupbox.setValue(mOrigDeepSleepEnabled?1:0);
			setDeepSleepDelayValue(mOrigDeepSleepDelay, false);
			Preferences.setBooleanValue("DSEN", mOrigDeepSleepEnabled);
			Sleep.setDeepSleepEnabled(mOrigDeepSleepEnabled);
			Preferences.setIntValue( "DSDL", mOrigDeepSleepDelay);
			Sleep.setDeepSleepInitialTimeout(mOrigDeepSleepDelay);
		}
		return true;
	}

	void restoreDefaults()
	{
		setAutoBacklightValue(true);
		// 15 selects the first backlight entry, and 600 below selects the 10-minute sleep entry.
		setBacklightDelayValue(15, false);
		SysApp.automaticBacklight(true);
		SysApp.setBacklightDelay(15);
		if (m_colorDevice) {
			mUseLightMeter.setValue(1);
			Hardware.useLightMeter(true);
			Preferences.setBooleanValue("LTMR", true);
		} else {
			mPsGroupbox.setValue(1);
			setDeepSleepDelayValue(600, false);
			Preferences.setBooleanValue("DSEN", true);
			Sleep.setDeepSleepEnabled(true);
			Preferences.setIntValue( "DSDL", 600);
			Sleep.setDeepSleepInitialTimeout(600);
		}
		Update();
	}

}
