/*
 * Defines a second block of codes, numbered upward from 32768, that Launcher also inherits. They
 * cover reordering and discarding apps, upgrade alert replies, audio profiles, network selection,
 * display settings, preference module switches and settings dialogs. Values used as case labels in
 * Launcher.receiveEvent must stay distinct from the other codes there, because duplicate case
 * labels in one switch do not compile.
 */
package apps.launcher;

public interface LauncherResourceEvents
{
	/**
	 * These end a reorder started by kCmd_EditApplicationMove by calling either reorderCancel or
	 * reorderEnd on the window.
	 */
	public static final int EVENT_REORDER_CANCEL		= 32768;
	public static final int EVENT_REORDER_DONE			= 32769;
	public static final int EVENT_DISCARD_APP			= 32770;

	/**
	 * Battery-alert OK calls startUpgrade only if Hardware.isSafeToUpgrade; otherwise it sets the
	 * unsafe wait. Verify-failed OK always calls startUpgrade.
	 */
	public static final int kCmd_BatteryTooLowOK			= 32771;
	public static final int kCmd_UpgradeVerifyFailedOK		= 32772;

	// Audio Profiles //
	public static final int kEvent_DiscardProfile					= 32773;

	public static final int kDeleteCurrentRule = 32774;
	public static final int kEvent_Hide = 32775;
	public static final int EVENT_CANCEL							= 32776;
	public static final int kEvent_WirelessOptionsDone				= 32777;
	public static final int kEvent_ChooseAnotherNetwork				= 32778;
	public static final int kEvent_EnterComboDone					= 32779;
	public static final int kEvent_EnterNewCombo					= 32780;
	public static final int kEvent_EraseFlash						= 32781;
	public static final int kEvent_EraseSignInInfo					= 32782;
	public static final int kEvent_ClearBrowserInfo					= 32783;
	public static final int kEvent_RestoreNetworkDefaults			= 32784;

	// Changing Networks //
	public static final int kEvent_NetworkAutoScan					= 32785;
	public static final int kEvent_NetworkManualScan				= 32786;
	public static final int kEvent_ChangeNetworkBand				= 32787;
	public static final int kEvent_ChangeBandConfirmed				= 32788;
	public static final int kEvent_RestoreDefaultNetworkConfirmed	= 32789;
	public static final int kEvent_SetAutomatic						= 32790;
	public static final int kEvent_RescanNetworks					= 32791;
	public static final int kEvent_BandMoreInfoOK					= 32792;
	public static final int kEvent_NetworkScanCancel				= 32793;
	public static final int kEvent_ChangeNetworkDialogDone			= 32794;
	public static final int kEvent_ChangeNetworkBandConfirmed		= 32795;
	public static final int kEvent_ChangeNetworkBandMoreInfo		= 32796;

	public static final int kEvent_NewProfile						= 32797;

	public static final int kAutoCapitalize							= 32798;
	public static final int EVENT_VIEW_LICENSE 						= 32799;	

	public static final int kEvent_Contrast 						= 32800;	

	public static final int kCmdAutoBacklightEnable					= 32801;	
	public static final int kCmdUseLightMeter						= 32802;	
	public static final int kCmdDeepSleepEnable						= 32803;	

	// Wireless Options //
	public static final int kEvent_WirelessRadioGroup			= 32804;

    public static final int EVENT_ASK_RESTORE_DEFAULTS			= 32805;
    public static final int	EVENT_SECRET						= 32806;
	public static final int kEvent_AskDiscardProfile			= 32807;
	public static final int kEvent_EditProfiles					= 32808;

	/**
	 * Offer alert replies: Now starts the upgrade if safe, Later adds one deferral and a timer,
	 * and In a Day arms a day-long Alarm that adds 5 deferrals when it fires.
	 */
	public static final int kCmd_SystemUpgradeNow			= 32809;
	public static final int kCmd_SystemUpgradeLater			= 32810;
	public static final int kCmd_SystemUpgradeIn_a_Day		= 32811;
	public static final int kCmd_WirelessOptions			= 32812;
	public static final int kCmd_SoundControls				= 32813;
	public static final int kCmd_DisplayControls			= 32814;

	/**
	 * Each of these opens one preference module window through switchToModule in
	 * Launcher.receiveEvent.
	 */
	public static final int EVENT_SHOW_ABOUT		= 32815;
	public static final int EVENT_SHOW_AUTOTEXT		= 32816;
	public static final int EVENT_SHOW_BATTERY		= 32817;
	public static final int EVENT_SHOW_DATE			= 32818;
	public static final int EVENT_SHOW_JUMP			= 32819;
	public static final int EVENT_SHOW_KEYGUARD		= 32820;
	public static final int EVENT_SHOW_KEYBOARD		= 32821;
	public static final int EVENT_SHOW_LOCALE		= 32822;
	public static final int EVENT_SHOW_NETWORK		= 32823;
	public static final int EVENT_SHOW_SERVICE		= 32824;
	public static final int EVENT_SHOW_SOUND		= 32825;
	public static final int EVENT_SHOW_SYSINFO		= 32826;

	public static final int kEvent_ChangeNetworkDialogCancel	= 32827;
	public static final int kEvent_SIMChangePin3_Validate		= 32828;
	public static final int kEvent_SIMChangePin2_Validate		= 32829;
	public static final int EVENT_VALIDATE_PIN					= 32830;
	public static final int kEvent_ChangePin_NewPIN				= 32831;
	
	public static final int EVENT_SETTINGS_DONE					= 32832;
	public static final int	kAddRule							= 32833;
	public static final int kAskRemoveCurrentRule				= 32834;
	public static final int EVENT_RESTORE_DEFAULTS				= 32835;
	public static final int EVENT_SETTINGS_CANCEL				= 32836;
	public static final int AUTO_REPLACE						= 32837;
	public static final int EVENT_UPDATE						= 32838;
	/**
	 * Confirm shows alert 57; OfferSystemUpgradeAgain shows the offer again with
	 * inCrankSystemUpgrade false.
	 */
	public static final int kCmd_SystemUpgradeConfirm			= 32848;
	public static final int kCmd_OfferSystemUpgradeAgain		= 32849;

};
