/*
 * Gathers the launcher's numeric identifiers into one interface of int constants. These include
 * resource IDs (prefixed kRsrc_), menu, screen, dialog and alert IDs, the IDs of controls and
 * items inside particular screens and menus, and at least one layout width. Every field is
 * implicitly public, static and final, so the explicit modifiers change nothing, and a class that
 * implements the interface can use each name unqualified. The interface has no methods and no
 * state beyond these compile-time constants, which javac inlines into the classes that read them,
 * so changing a value needs those classes recompiled. Values are not unique across prefixes; the
 * control and item IDs restart at 1 in each group, so a number only identifies something within
 * its own screen, dialog or menu.
 */
package apps.launcher;

/**
 *  Resource IDs
 */
public interface LauncherResources
{
	/**
	 * kCancelModuleMenu, kRestoreModuleMenu and kMinimalModuleMenu count down from 254 as 254, 253
	 * and 252. Each of those menus and kNetworkMenu has a "more settings" item ID of 1, declared
	 * further down.
	 */
	static final int kPrefsMenu = 153;
	static final int kAutoTextMenu = 64;
	static final int kCancelModuleMenu = 254;
	static final int kRestoreModuleMenu = 253;
	static final int kMinimalModuleMenu = 252;

	/**
	 * Schedule and profile strings for the sound screen. kRsrc_ values are scattered through the
	 * interface out of numeric order, so a new one must be checked against every kRsrc_ line, not
	 * just its neighbours.
	 */
	static final int kRsrc_Move = 83;
	static final int kRsrc_Weekdays = 80;
	static final int kRsrc_Weekends = 81;
	static final int kRsrc_TitleName = 45;
	static final int kRsrc_Schedule = 73;
	static final int kRsrc_ProfileXofY = 82;
	static final int kRsrc_EveryDay = 74;
	static final int kRsrc_SwitchTo = 75;
	static final int kRsrc_To = 78;
	static final int kRsrc_At = 76;
	static final int kRsrc_SwitchBack = 77;
	static final int kRsrc_EveryWeek = 79;
	static final int kRsrc_DNSControl = 173;

	/**
	 * kRsrc_MoveInstructions (17) is a different resource from kRsrc_MoveInstructionsStr (102),
	 * declared further down. Picking one by the look of its name can load the wrong entry.
	 */
	static final int kRsrc_MoveInstructions = 17;
	static final int kRsrc_PressDeleteClearMapping = 60;
	static final int kRsrc_PressKeyToMap = 59;
	static final int kRsrc_KeyAssignment = 61;
	
	/**
	 * The scanning, choosing and selecting dialogs take 228, 229 and 230. Their controls are
	 * declared near the end, with IDs that start again at 1 in each dialog, e.g. the scanning text
	 * and the select text are both 1.
	 */
	static final int kChooseNetworkDialog = 229;
	static final int kNetworkScanningDialog = 228;
	static final int kSelectingNetworkDialog = 230;
	
	static final int kRsrc_Hiptop = 25;

	static final int kRsrc_PhoneNumber = 160;
	static final int kRsrc_ControlPanels = 5;

	static final int kAboutMenu = 185;
	static final int kRsrc_Reorder = 89;

	static final int kRsrc_SystemAndApplications = 70;

	/**
	 * Resource IDs 1 and 2 equal several control and menu-item IDs. The value alone therefore does
	 * not say which kind of ID a caller means.
	 */
	static final int kRsrc_HintTitles = 1;
	static final int kRsrc_HintTitleFormat = 2;
	
	static final int kSwitchingServiceAlert = 217;

    static final int kRsrc_BuildName = 165;

	static final int kRsrc_EditApplication = 16;

   	static final int kRsrc_LocaleModuleName = 49;

	/**
	 * Network menus and alerts sit in the 218 to 231 range, alongside the three network dialogs
	 * above and kChangeNetworkBandDialog (232).
	 */
	static final int kNetworkMenu = 218;
	static final int kNetworkBandSettingMenu = 231;
	static final int kAutomaticModeSetAlert = 222;
	static final int kManualNetworkFailedAlert = 224;
	
	/**
	 * kRsrc_Automatic (167) and kRsrc_Automatically (168) are separate resources that differ only
	 * in the suffix. The APN, DNS, network band and user/password strings run from 171 to 179.
	 */
	static final int kRsrc_Automatic = 167;
	static final int kRsrc_NoneSelected = 170;
	static final int kRsrc_APNControl = 171;
	static final int kRsrc_APNLabel = 172;
 	static final int kRsrc_DNSServer1 = 174;
	static final int kRsrc_DNSServer2 = 175;
    static final int kRsrc_NetworkBandControl = 176;
    
	/**
	 * kReplaceShortcutButton and kReplaceButton, declared further down, both hold 1. A handler
	 * that compares a button ID to either name accepts the same button.
	 */
	static final int kReplaceShortcutButton = 1;
	
	static final int kBadNetworkSelectionAlert = 201;
	
	static final int kRsrc_ThirtyMinutes = 132;

	static final int kDuplicateShortcutAlert = 198;

   	static final int kRsrc_DiscardApp = 110;

	static final int kDiscardRuleAlert = 193;

	static final int kAutoTextScreen = 107;

	static final int kRsrc_EveryDaySetTo = 103;
	
	static final int kRsrc_LocaleInfo = 54;

	static final int kRsrc_AddRuleWindowTitle = 111;

	/**
	 * Singular and plural time units come in pairs: kRsrc_Minute and kRsrc_Minutes here, and
	 * kRsrc_Hour and kRsrc_Hours further down. The caller chooses one by count, e.g. 1 selects
	 * kRsrc_Minute (239) and 5 selects kRsrc_Minutes (240).
	 */
	static final int kRsrc_Minute = 239;
    static final int kRsrc_Minutes = 240;
    static final int kRsrc_Seconds = 238;

   	static final int kRsrc_Press = 155;
   	static final int kRsrc_HotKeyGlyph = 44;

	/**
	 * 1000 and 1001 are the only values above 260 in the interface. Every other constant falls
	 * between 1 and 260.
	 */
	static final int kRsrc_NewSystemDialogMessage = 1000;
	static final int kRsrc_NewSystemDialogTitle = 1001;

	static final int kRsrc_GMTOffset = 96;

    static final int kRsrc_JumpShortcutsMapping = 57;
    
	/**
	 * These background pair with kRsrc_PriorityRings (66) and kRsrc_PriorityDesc (67) further
	 * down. Together they give the four consecutive IDs 66 to 69.
	 */
	static final int kRsrc_BackgroundRings = 68;
 	static final int kRsrc_BackgroundDesc = 69;

	/**
	 * The duration strings form an ascending run. kRsrc_TwoMinutes is 129, FiveMinutes 130,
	 * FifteenMinutes 131, ThirtyMinutes 132, OneHour 133 and TwoHours 134. They are unrelated to
	 * the sound menu's kMenuItem_ values 1 to 3.
	 */
	static final int kRsrc_FiveMinutes = 130;
	static final int kRsrc_UserLabel = 178;
 	static final int kRsrc_PassLabel = 179;
	static final int kRsrc_UserPassControl = 177;

	static final int kCopyrightCreditStrings = 46;

	static final int kWirelessOptionsDialog = 250;
	static final int kRsrc_ReorderWindowTitle = 249;

	static final int kRsrc_LocaleMenuLabel = 50;
	static final int kRsrc_FormatSample = 51;
	static final int kRsrc_SampleDate = 52;
	static final int kRsrc_SampleTime = 53;
	static final int kRsrc_LocaleNote = 55;

	static final int kPasscodeEnabledAlert = 206;

	static final int kRsrc_Hour = 241;
	static final int kRsrc_Hours = 242;

	static final int kRsrc_SecurityModuleName = 114;
	static final int kRsrc_PrivacyLock = 119;
	
	/**
	 * The PIN alert IDs (148, 149, 182, 183) are resource-level. The PIN field IDs are local to
	 * their dialogs: old, new and confirm are 1, 2 and 3, while ID_NEW_NEW_PIN_FIELD and
	 * ID_NEW_CONFIRM_PIN_FIELD are 1 and 2.
	 */
	static final int ID_NEW_PIN_ALERT = 148;

	static final int ID_INCORRECT_PIN_CODE_ALERT = 149;
	static final int ID_CHANGE_PIN_ALERT = 182;

	static final int ID_PUK_INCORRECT_ALERT = 183;
	static final int ID_PASSCODE_MASK = 140;

	static final int kRsrc_AboutBoxBitmap = 18;

	static final int kRsrc_EditProfiles = 65;
	static final int kRsrc_Info = 237;
	static final int kRsrc_Library = 162;
	static final int kRsrc_DeviceID = 156;
	
	static final int kSoundMenu = 247;
	static final int kRsrc_TopSnow = 28;

	static final int kRsrc_MoveInstructionsStr = 102;

	static final int ID_NEW_CONFIRM_PIN_FIELD = 2;
	static final int ID_CONFIRM_PIN_FIELD = 3;
	

	/**
	 * The color and gray battery screens take 244 and 245. Their control IDs are numbered
	 * separately further down: 1 to 12 for the color screen and 1 to 15 for the gray one.
	 */
	static final int kBatteryColorScreen = 244;

    static final int kReplaceButton = 1;

	static final int kRsrc_SpeedDialLookUp = 3;

	static final int kRsrc_BottomSnow = 29;

	static final int kDiscardProfileAlert = 48;

	static final int kChangingPINAlert = 216;
	
    static final int ID_RESTORE_MORE_SETTINGS_MENU = 1;

	static final int kRsrc_SecurityBitmap2 = 23;

	static final int ID_OLD_PIN_FIELD = 1;
	static final int ID_NEW_PIN_FIELD = 2;

	/**
	 * kRsrc_Crashing2 (37) fills the gap in the run kRsrc_Crashing1 to kRsrc_Crashing6, which
	 * covers 36 to 41.
	 */
	static final int kRsrc_Crashing2 = 37;
    
	/**
	 * On the color battery screen, 7 sits between kID_BrightnessSlider (6) and kID_AutoBacklight
	 * (8). This completes that screen's numbering from 1 to 12.
	 */
	static final int kID_BrightnessText = 7;

    static final int kRsrc_DateLabel = 91;

	/**
	 * The network and sound screens both number their scroll view 1. The IDs only separate
	 * controls within one screen.
	 */
	static final int kID_NetworkScrollView = 1;

	static final int kID_SoundScrollView = 1;

	static final int kRsrc_DisabledArrowGlyph = 42;

	static final int kChangeNetworkBandAlert = 220;
	static final int kRestoreDefaultNetworkAlert = 221;
	static final int kRestoreDefaultsAlert = 192;

	static final int kNetworkScreen = 219;
	
	static final int kRestoreSoundProfileDefaultsAlert = 196;
	static final int kDangerCreditStrings = 180;

	static final int kRsrc_CallLog = 4;

	static final int ID_AUTOTEXT_MORE_SETTINGS_MENU = 2;

	static final int ID_AUTO_REPLACE_BOX = 4;
	static final int ID_AUTO_LIST_VIEW = 5;

	/**
	 * These two fill the gaps at 7 and 4 in the sound screen's control numbering. With
	 * kID_SoundScrollView (1) and the list further down, that screen uses each ID from 1 to 40.
	 */
	static final int kID_EditProfilesButton = 7;
	static final int kID_MaxVolumeImage = 4;

	/**
	 * The ALERT_ and ID_ names here use resource-level values, not the small per-screen numbering.
	 * For example, ALERT_UPGRADE_CONFIRM is 57 and ID_NETWORK is 166.
	 */
	static final int ALERT_CANT_DISABLE_SIM = 72;
	static final int ALERT_DISCARD_APP_CONFIRM = 188;
	static final int ALERT_OFFER_UPGRADE = 71;
	static final int ALERT_REORDER_APP_CONFIRM = 187;
	static final int ALERT_UPGRADE_CONFIRM = 57;
	static final int ID_NAME = 84;
	static final int ID_NETWORK = 166;

	static final int kAutomaticModeSetFailedAlert = 223;
	static final int kBadPasscodeAlert = 207;
	static final int kBatteryGrayScreen = 245;
	static final int kBatteryTooLowAlert = 190;
	static final int kCancelEditTextMenu = 260;
	static final int kChangeNetworkBandDialog = 232;
	static final int kChangingNetworkBandAlert = 227;
	static final int kClearBrowserInfoAlert = 213;
	static final int kControlsMenu = 152;
	static final int kDisablingSIMLockAlert = 214;
	static final int kDuplicateRuleAlert = 194;
	static final int kEnablingSIMLockAlert = 215;
	static final int kEraseFlashAlert = 211;
	static final int kEraseSignInInfoAlert = 212;
	static final int kNameAlreadyUsedAlert = 197;
	static final int kNeedsANameAlert = 47;
	static final int kNetworkBandInfoAlert = 226;
	/**
	 * kNetworkButtonWidth is a width, not an ID, set among alert IDs. Its value 160 is also used
	 * by kRsrc_PhoneNumber, so searching by number finds both.
	 */
	static final int kNetworkButtonWidth = 160;
	static final int kNoDSTAlert = 199;
	static final int kNoMoreProfilesAlert = 195;
	static final int kNoNetworkAlert = 225;
	static final int kNoOperatorsAlert = 200;
	static final int kPINCodeChangedAlert = 205;
	static final int kPartnerCreditStrings = 181;
	static final int kPendingRingSecondsMenu = 246;
	static final int kRegisterBeforeLockAlert = 208;

	/**
	 * From here the kRsrc_ names run alphabetically, not by value, so the numeric gaps have to be
	 * checked by value.
	 */
	static final int kRsrc_AttemptDisableSIMMessage = 151;
	static final int kRsrc_AttemptEnableSIMMessage = 150;
	static final int kRsrc_Automatically = 168;
	static final int kRsrc_BatteryPercentageFormat = 236;
	static final int kRsrc_BecomesStr = 113;
	static final int kRsrc_CarrierIcon = 21;
	static final int kRsrc_ChangePINFailedMessage = 147;
	static final int kRsrc_Charging = 235;
	static final int kRsrc_Controls = 6;
	static final int kRsrc_CopyrightIcon = 19;
	static final int kRsrc_Crashing1 = 36;
	static final int kRsrc_Crashing3 = 38;
	static final int kRsrc_Crashing4 = 39;
	static final int kRsrc_Crashing5 = 40;
	static final int kRsrc_Crashing6 = 41;
	static final int kRsrc_DangerIcon = 20;
	static final int kRsrc_DateTimeModuleName = 90;
	static final int kRsrc_DisablePasscodeLabel = 139;
	static final int kRsrc_DisableSIMLabel = 143;
	static final int kRsrc_DisableSIMMessage = 144;
	static final int kRsrc_EditRuleWindowTitle = 112;
	static final int kRsrc_EnableSIMLabel = 145;
	static final int kRsrc_EnableSIMMessage = 146;
	static final int kRsrc_EnabledArrowGlyph = 43;
	static final int kRsrc_EnterNewPasscodeLabel = 137;
	static final int kRsrc_EveryDaySetAgain = 106;
	static final int kRsrc_EveryWeekDaySetAgain = 109;
	static final int kRsrc_EveryWeekDaySetTo = 105;
	static final int kRsrc_EveryWeekendDaySetAgain = 108;
	static final int kRsrc_EveryWeekendDaySetTo = 104;
	static final int kRsrc_FifteenMinutes = 131;
	static final int kRsrc_FlashWheel = 85;
	static final int kRsrc_GuardDisplayMessage = 118;
	static final int kRsrc_GuardNever = 128;
	static final int kRsrc_Hints = 9;
	static final int kRsrc_HiptopOS = 163;
	static final int kRsrc_HoldString = 116;
	static final int kRsrc_IMEISV = 107;
	static final int kRsrc_JumpShortcutsModuleName = 56;
	static final int kRsrc_KeyClicks = 88;
	static final int kRsrc_KeyGuard = 8;
	static final int kRsrc_KeyGuardMsg = 115;
	static final int kRsrc_Keyboard = 98;
	static final int kRsrc_KeyboardModuleName = 97;
	static final int kRsrc_KeyboardTestString = 101;
	static final int kRsrc_KnockedOut1 = 33;
	static final int kRsrc_KnockedOut2 = 34;
	static final int kRsrc_KnockedOut3 = 35;
	static final int kRsrc_Lock = 26;
	static final int kRsrc_Manually = 169;
	static final int kRsrc_MenuTextNewProfile = 62;
	static final int kRsrc_MovingNormal = 32;
	static final int kRsrc_NetStat = 10;
	static final int kRsrc_NewProfileName = 63;
	static final int kRsrc_NoShortcut = 58;
	static final int kRsrc_NoTimeMessage = 94;
	static final int kRsrc_Obstacle = 30;
	static final int kRsrc_OneHour = 133;
	static final int kRsrc_PowerOff = 7;
	static final int kRsrc_PriorityDesc = 67;
	static final int kRsrc_PriorityRings = 66;
	static final int kRsrc_PrivacyLockDisplay = 123;
	static final int kRsrc_PrivacyLockDisplayMsg = 124;
	static final int kRsrc_PrivacyMessage = 122;
	static final int kRsrc_RadioFirmware = 158;
	static final int kRsrc_RecoveryROM = 164;
	static final int kRsrc_RegisterBeforeLockMessage = 135;
	static final int kRsrc_RegisterBeforeLockTitle = 136;
	static final int kRsrc_RepeatDelayLabel = 99;
	static final int kRsrc_RepeatRateLabel = 100;
	static final int kRsrc_SIMChangePin = 127;
	static final int kRsrc_SIMID = 157;
	static final int kRsrc_SIMLock = 125;
	static final int kRsrc_SIMLockMsg = 126;
	static final int kRsrc_ScreenSaverString = 117;
	static final int kRsrc_SecurityBitmap1 = 22;
	static final int kRsrc_SecurityBitmap3 = 24;
	static final int kRsrc_SignIn = 14;
	static final int kRsrc_SystemInfoModuleName = 159;
	static final int kRsrc_SystemSounds = 87;
	static final int kRsrc_TimeLabel = 92;
	static final int kRsrc_TimeSetMessage = 95;
	static final int kRsrc_TimeZone = 93;
	static final int kRsrc_TurnOffPrivacy = 121;
	static final int kRsrc_TurnOffSIMLabel = 142;
	static final int kRsrc_TurnOnPrivacy = 120;
	static final int kRsrc_TurnOnSIMLabel = 141;
	static final int kRsrc_TwoHours = 134;
	static final int kRsrc_TwoMinutes = 129;
	static final int kRsrc_Unlock = 27;
	static final int kRsrc_UnlockSIM = 15;
	static final int kRsrc_Username = 161;
	static final int kRsrc_VerifyPasscodeLabel = 138;
	static final int kRsrc_Vibrate = 86;
	static final int kRsrc_XmasObstacle = 31;

	/**
	 * The sound profiles menu, sound screen and the last alerts (184, 248, 191, 203, 204) belong
	 * to the same ID space as the menus and alerts above.
	 */
	static final int kSoundProfilesMenu = 184;
	static final int kSoundScreen = 248;
	static final int kUnrevertableAlert = 204;
	static final int kUpgradeVerifyFailedAlert = 191;
	static final int kWirelessOffPhoneCallAlert = 203;

	/**
	 * Network screen controls are numbered 1 to 8. The scanning, choose and selecting dialogs that
	 * follow each restart at 1 with a text control and then a progress bar or popup at 2.
	 */
	static final int ID_NETWORK_MORE_SETTINGS_MENU = 1;
	static final int kID_NetworkSelectionGroupBox = 2;
	static final int kID_NetworkNameText = 3;
	static final int kID_NetworkSelectionTypeText = 4;
	static final int kID_AutomaticScanButton = 5;
	static final int kID_ManualRecanButton = 6;
	static final int kID_ManualScanButton = 7;
	static final int kID_NetworkBandGroupBox = 8;
	static final int kID_NetworkScanningText = 1;
	static final int kID_ScanningProgressBar = 2;
	static final int kID_SelectNetworkText = 1;
	static final int kID_NetworkPopup = 2;
	static final int kID_SelectingNetworkText = 1;
	static final int kID_SelectingProgressBar = 2;
	/**
	 * The network band menu items are positions 1 and 2. The change-band dialog controls are
	 * numbered 1 to 4, so kMenuItem_1900Mhz and kID_ChangeBandStopIcon share the value 1.
	 */
	static final int kMenuItem_1900Mhz = 1;
	static final int kMenuItem_9001800Mhz = 2;
	static final int kID_ChangeBandStopIcon = 1;
	static final int kID_ChangeBandText = 2;
	static final int kID_NetworkBandText = 3;
	static final int kID_NetworkBandMenu = 4;
	static final int ID_MINIMAL_MORE_SETTINGS_MENU = 1;

	/**
	 * Color battery screen controls are 1 to 12, with 7 declared further up. Gray battery screen
	 * controls are 1 to 15, and the gray screen adds power-saving and idle-time controls that the
	 * color list lacks.
	 */
	static final int kID_BatteryScrollView = 1;
	static final int kID_BatteryGroupBox = 2;
	static final int kID_BatteryStatusView = 3;
	static final int kID_BatteryStatusText = 4;
	static final int kID_BacklightGroupBox = 5;
	static final int kID_BrightnessSlider = 6;
	static final int kID_AutoBacklight = 8;
	static final int kID_TurnOffText = 9;
	static final int kID_TurnOffPopup = 10;
	static final int kID_ConserveText = 11;
	static final int kID_BacklightWhenNeeded = 12;
	static final int kID_GrayBatteryScrollView = 1;
	static final int kID_GrayBatteryGroupBox = 2;
	static final int kID_GrayBatteryStatusView = 3;
	static final int kID_GrayBatteryStatusText = 4;
	static final int kID_GrayPowerSavingMode = 5;
	static final int kID_GrayPowerSaveGroupBox = 6;
	static final int kID_GrayIdleTimeText = 7;
	static final int kID_GrayIdleTimePopup = 8;
	static final int kID_GrayBacklightGroupBox = 9;
	static final int kID_GrayBrightnessSlider = 10;
	static final int kID_GrayBrightnessText = 11;
	static final int kID_GrayAutoBacklight = 12;
	static final int kID_GrayTurnOffText = 13;
	static final int kID_GrayTurnOffPopup = 14;
	static final int kID_GrayConserveText = 15;

	/**
	 * kMenuItem_TwoMinutes to kMenuItem_TenMinutes are positions 1 to 3 in a menu, not durations.
	 * kID_SoundGroupBox starts the sound screen's control list at 2, after the scroll view at 1.
	 */
	static final int ID_SOUND_MORE_SETTINGS_MENU = 1;
	static final int kMenuItem_TwoMinutes = 1;
	static final int kMenuItem_FiveMinutes = 2;
	static final int kMenuItem_TenMinutes = 3;
	static final int kID_SoundGroupBox = 2;
	static final int kID_SoundGroupPopup = 3;
	static final int kID_FlashImage = 5;
	static final int kID_BuzzImage = 6;
	static final int kID_SoundHorizLine = 8;
	static final int kID_RingsVolumeImage = 9;
	static final int kID_RingsText = 10;
	static final int kID_RingsHelp = 11;
	static final int kID_AlertsVolumeImage = 12;
	static final int kID_MessageAlertsText = 13;
	static final int kID_MessageHelp = 14;
	static final int kID_SystemVolumeImage = 15;
	static final int kID_SystemText = 16;
	static final int kID_PendingGroupBox = 17;
	static final int kID_PendingPlayText = 18;
	static final int kID_PendingMessagePicker = 19;
	static final int kID_PendingEveryText = 20;
	static final int kID_PendingRingSecondsPopup = 21;
	static final int kID_ScheduleGroupBox = 22;
	static final int kID_EveryDayCheckBox = 23;
	static final int kID_EveryDayGroupBox = 24;
	static final int kID_ProfilePopup = 25;
	static final int kID_SwitchAtText = 26;
	static final int kID_SwitchToTimeEditor = 27;
	static final int kID_SwitchBackCheckBox = 28;
	static final int kID_SwitchBackGroupBox = 29;
	static final int kID_SwitchBackPopup = 30;
	static final int kID_SwitchBackAtText = 31;
	static final int kID_SwitchBackTimeEditor = 32;
	static final int kID_EveryWeekCheckBox = 33;
	static final int kID_EveryWeekGroupBox = 34;
	static final int kID_WeekRadioGroup = 35;
	static final int kID_WeekdaysButton = 36;
	static final int kID_WeekendsButton = 37;
	static final int kID_SwitchToWeekText = 38;
	static final int kID_SwitchToWeekPopup = 39;
	static final int kID_WeeklyPrecedenceText = 40;

	/**
	 * Wireless and roaming controls are numbered 1 to 6. The radio group (2) holds the on (3) and
	 * off (4) buttons.
	 */
	static final int kID_WirelessGroupBox = 1;
	static final int kID_WirelessRadioGroup = 2;
	static final int kID_WirelessOnButton = 3;
	static final int kID_WirelessOffButton = 4;
	static final int kID_RoamingGroupBox = 5;
	static final int kID_RoamingCheckBox = 6;

	/**
	 * The twelve menu items from ID_SYSINFO_MENU_ITEM to ID_ABOUT_MENU_ITEM take consecutive
	 * values from 1 to 12. The sound and display controls items reuse 1 and 2 in their own menu.
	 */
	static final int ID_UPGRADE_LATER_BUTTON = 1;
	static final int ID_UPGRADE_TOMORROW_BUTTON = 2;
	static final int ID_SOUND_CONTROLS_ITEM = 1;
	static final int ID_DISPLAY_CONTROLS_ITEM = 2;
	static final int ID_SYSINFO_MENU_ITEM = 1;
	static final int ID_AUTOTEXT_MENU_ITEM = 2;
	static final int ID_BATTERY_MENU_ITEM = 3;
	static final int ID_DATE_MENU_ITEM = 4;
	static final int ID_SHORTCUTS_MENU_ITEM = 5;
	static final int ID_SECURITY_MENU_ITEM = 6;
	static final int ID_KEYBOARD_MENU_ITEM = 7;
	static final int ID_LOCALE_MENU_ITEM = 8;
	static final int ID_NETWORK_MENU_ITEM = 9;
	static final int ID_SERVICE_MENU_ITEM = 10;
	static final int ID_SOUND_MENU_ITEM = 11;
	static final int ID_ABOUT_MENU_ITEM = 12;

	/**
	 * Dialog fields, buttons and menu items, each numbered from 1 within its own dialog or menu.
	 * Several constants here therefore share the same small values.
	 */
	static final int ID_NEW_NEW_PIN_FIELD = 1;
	static final int ID_INCORRECT_OK_BUTTON = 1;
	static final int ID_INCORRECT_PIN_FIELD = 2;
	static final int ID_PUK_FIELD = 1;
	static final int ID_DISCARD_RULE_ITEM = 1;
	static final int ID_CANCEL_MORE_SETTINGS_MENU = 1;
	static final int ID_SOUND_PROFILES_MORE_SETTINGS_MENU = 1;
	static final int ID_SOUND_DISCARD_MENU_ITEM = 2;
	static final int ID_SECRET_MENU_ITEM = 1;
	static final int ID_ABOUT_MORE_SETTINGS_MENU = 2;
	static final int ID_EDIT_TEXT_CANCEL_MORE_SETTINGS_MENU = 1;
	/**
	 * The auto-text screen uses a format group at 1 with its capitalisation and word check boxes
	 * at 2 and 3. These continue to ID_AUTO_REPLACE_BOX (4) and ID_AUTO_LIST_VIEW (5), declared
	 * further up.
	 */
	static final int ID_AUTO_FORMAT_GROUP = 1;
	static final int ID_AUTO_CAP_CHECK_BOX = 2;
	static final int ID_AUTO_WORD_CHECK_BOX = 3;
}
