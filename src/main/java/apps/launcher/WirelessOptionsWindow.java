/*
 * A dialog that shows and edits the radio power state and data roaming. onDecoded copies the
 * current hardware and settings state into the radio group and the checkbox, and it stores those
 * widgets in fields. Confirm event 32777 reads the widgets back, applies both values and hides the
 * dialog, so onDecoded must run before that event arrives.
 */
package apps.launcher;

import danger.SystemStrings;
import danger.app.Event;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.Settings;
import danger.ui.CheckBox;
import danger.ui.DialogWindow;
import danger.ui.RadioGroup;

public class WirelessOptionsWindow
	extends DialogWindow
	implements LauncherResources, SystemStrings, LauncherResourceEvents
{
	// ============================================================
	// Lifetime
	// ============================================================

	public void onDecoded()
	{
		boolean radioEnabled = Hardware.isRadioEnabled();
		// The checkbox holds an int, where 1 means checked. receiveEvent uses the same convention.
		int roamingEnabled = Settings.isDataRoamingEnabled() ? 1 : 0;

		// The widgets are found by ID: group 2 holds item 3 for on and item 4 for off, and 6 is
		// the roaming checkbox.
		mOnOff = (RadioGroup)getDescendantWithID(2);
		mRoamCheckbox = (CheckBox)getDescendantWithID(6);

		if (radioEnabled) {
			mOnOff.selectItemWithID(3);
		}
		else {
			mOnOff.selectItemWithID(4);
		}

		mRoamCheckbox.setValue(roamingEnabled);
	}

	// ============================================================
	// UI
	// ============================================================

	protected void positionDialog()
	{
		this.centerOnScreen();
	}

	// ============================================================
	// Events
	// ============================================================

	public boolean receiveEvent(Event event)
	{
		boolean handled = true;

		switch (event.type) {
			case 32777:
				// The radio counts as on only when item 3 is selected. Any other selection means
				// off.
				boolean on = ((mOnOff.getIDOfSelectedItem() == 3) ? true : false);
				boolean enabled = (mRoamCheckbox.getValue() == 1);

				// apply the radio and roaming settings
				enableRadio(on);
				Settings.enableDataRoaming(enabled);
				// Roaming is stored first, and then the phone interface is told about the change.
				Hardware.getPhoneInterface().dataRoamingChanged();

				hide();
				break;

			default:
				handled = super.receiveEvent(event);
				break;
		}

		return handled;
	}

	// ============================================================
	// Utility
	// ============================================================

	void enableRadio(boolean on)
	{
		// Only acts when the requested state differs from the current one. A request that matches
		// the current state changes nothing and sends no event.
		boolean radioEnabled = Hardware.isRadioEnabled();
		NetworkStatus status = NetworkStatus.instance();

		if (on && !radioEnabled) {
			Hardware.enableRadio(true);
			// A status event is posted after every real change to the radio.
			status.sendEvent(new Event(status, 100));
		} else if (!on && radioEnabled) {
			//Check if user is on the phone (phone app)
			if(Hardware.getPhoneInterface().isOffHookOrRinging()) {
				// The radio stays on and the alert is shown instead. The roaming setting is still
				// applied and the dialog still hides.
				Launcher.sMe.showAlert(203);
			} else {
				Hardware.enableRadio(false);
				status.sendEvent(new Event(status, 100));
			}
		}
	}

	// ============================================================
	// Variables
	// ============================================================

	RadioGroup mOnOff;
	CheckBox mRoamCheckbox;
}
