/*
 * Defines integer command and event codes that Launcher inherits by implementing this interface,
 * so receiveEvent can switch on them by simple name. Codes are grouped by range: menu commands
 * from 100, speed-dial codes in steps of 1000, sign-in at 8000 and module switches from 13000.
 */
package apps.launcher;

/**
* Command constants.
*/

public interface LauncherCommands
{
	//--- normal operating commands
	public static final int kCmd_KeyGuard		= 100;
	public static final int kCmd_PowerOff		= 110;
	public static final int kCmd_SwitchToApp	= 120;
	public static final int kCmd_ShowNetStat	= 130;
	public static final int kCmd_EditApplication					= 140;
	public static final int kCmd_Hints								= 150;
	public static final int kCmd_EditApplicationMove				= 200;
	public static final int kCmd_EditApplicationDiscard				= 210;
	public static final int kCmd_EditApplicationSetJumpApp			= 220;
	public static final int kCmd_EditApplicationSetAutoBoot			= 230;
	public static final int kCmd_EditApplicationClearAutoBoot		= 240;
	public static final int kCmd_EditApplicationToggleAnimation		= 250;
	public static final int kCmd_EditApplicationClearJumpApp		= 260;
	public static final int kCmd_DebugSystemUpgrade					= 1500;

	public static final int kCmd_SpeedDialQueryComplete = 2000;
	public static final int kCmd_SpeedDialEntrySelected = 3000;
	public static final int kCmd_SpeedDialRecentEntrySelected = 4000;
	public static final int kCmd_SpeedDialLookUp		= 5000;
	public static final int kCmd_SpeedDialCallLog		= 6000;

	//--- event handling
	public static final int kEvent_SignIn = 8000;
	public static final int kEvent_UnlockSIM = 8001;

	public static final int kEvent_SetHotKey			= 10002;
	public static final int EVENT_CANCEL				= 10003;
	public static final int kEvent_EnterNewCombo		= 10007;
	public static final int kEvent_EnterComboDone		= 10008;

	/**
	 * The first three each open a network module window through switchToModule;
	 * kEvent_SoundSwitchToProfile is not among Launcher's cases.
	 */
	public static final int	kEvent_SwitchToAPNModule		= 13000;
	public static final int	kEvent_SwitchToDNSModule		= 13001;
	public static final int	kEvent_SwitchToUserPassModule	= 13002;
	public static final int	kEvent_SoundSwitchToProfile		= 13003;
};
