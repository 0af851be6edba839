/*
 * Holds the integer constants that the telephone classes share by implementing this interface,
 * which lets them write names such as kRsrc_PleaseWait without qualification. The kRsrc_ values
 * shown in use are passed to Telephone.sMe.getString, and the returned strings become titles and
 * text. ID_ values such as ID_RINGTONES_SETTINGS_MENU feed menu building and settings selection.
 * The main block is sorted by name in character-code order, so capitals come first: kRsrc_CF_ and
 * kRsrc_CW_ sort ahead of kRsrc_CallBack. The groups after kVMContactRingAlertIcon each restart
 * their numbering at 1.
 */
package apps.telephone;

/**
 * Every field is a constant expression, so each can serve as a switch case label. Its value is
 * also copied into the classes that use it when they are built, so after changing a number,
 * rebuild all implementers or they keep the old value.
 */
public interface Resources
{
	/**
	 * The ID_ entries of the main block are scattered from 86 (ID_VOLUME) to 303
	 * (ID_GENERAL_SETTINGS_MENU). They share that number range with the kRsrc_ strings, so the
	 * prefix alone does not keep their values apart.
	 */
	public static final int ID_CLEAR_ACM_ALERT = 293;
	public static final int ID_CONNECTING = 154;
	public static final int ID_DISABLE = 246;
	public static final int ID_DISCARD = 209;
	public static final int ID_FACTORY_RESET_PROMPT = 201;
	public static final int ID_GENERAL_SETTINGS_MENU = 303;
	public static final int ID_MUTE = 102;
	public static final int ID_NAME = 225;
	public static final int ID_NO_VM_ALERT = 290;
	public static final int ID_RINGTONES_SETTINGS_MENU = 302;
	/**
	 * The four settings menus take the run 300 to 303: ID_SETTINGS_MENU 300, speed dial 301,
	 * ringtones 302, general 303. RingtonesWindow passes 302 to buildActionMenu.
	 */
	public static final int ID_SETTINGS_MENU = 300;
	public static final int ID_SPEED_DIAL_SETTINGS_MENU = 301;
	public static final int ID_VOLUME = 86;
	/**
	 * ID_NO_VM_ALERT, ID_WAIT_ALERT and ID_CLEAR_ACM_ALERT are 290, 291 and 293. The value 292
	 * between them belongs to kRsrc_MMIIncorrectPassword, so these numbers do not form a separate
	 * alert range.
	 */
	public static final int ID_WAIT_ALERT = 291;
	/**
	 * The call log values follow name order only, not value order: sorting them by value gives
	 * Incoming 3, Outgoing 4, Missed 5.
	 */
	public static final int kCallLogIncoming = 3;
	public static final int kCallLogMissed = 5;
	public static final int kCallLogOutgoing = 4;
	/**
	 * With kDevClosedImage 9 and kDevOpenImage 10, each value from 1 (kPrimaryBkrnd) to 16
	 * (kEmptyDotMatrixBitmap) is used once in the main block: call log 3 to 5, icons 6 to 8 and
	 * contact icons 11 to 15.
	 */
	public static final int kDevClosedImage = 9;
	public static final int kDevOpenImage = 10;
	/**
	 * In value order the dial pad runs 1 to 9 (17 to 25), then star 26, zero 27 and pound 28. Only
	 * the digits 1 to 9 are consecutive, so kDialPad1 + 4 gives kDialPad5 = 21, but kDialPad1 - 1
	 * = 16 is kEmptyDotMatrixBitmap, not zero.
	 */
	public static final int kDialPad0 = 27;
	public static final int kDialPad1 = 17;
	public static final int kDialPad2 = 18;
	public static final int kDialPad3 = 19;
	public static final int kDialPad4 = 20;
	public static final int kDialPad5 = 21;
	public static final int kDialPad6 = 22;
	public static final int kDialPad7 = 23;
	public static final int kDialPad8 = 24;
	public static final int kDialPad9 = 25;
	public static final int kDialPadPound = 28;
	public static final int kDialPadStar = 26;
	/**
	 * The three kEmergency entries are 74 to 76 in the order Banner, UsingHeadset,
	 * SpeakIntoDevice, which differs from their name order.
	 */
	public static final int kEmergencyPhoneCallBanner = 74;
	public static final int kEmergencySpeakIntoDevice = 76;
	public static final int kEmergencyUsingHeadset = 75;
	public static final int kEmptyDotMatrixBitmap = 16;
	/**
	 * The letters are consecutive from kEntryCharA 45 to kEntryCharZ 70, so kEntryCharA + ('Z' -
	 * 'A') = 45 + 25 = 70. The digits likewise run from Zero 33 to Nine 42, so kEntryCharZero + 7
	 * = 40 = kEntryCharSeven.
	 */
	public static final int kEntryCharA = 45;
	public static final int kEntryCharB = 46;
	public static final int kEntryCharC = 47;
	public static final int kEntryCharComma = 31;
	public static final int kEntryCharD = 48;
	public static final int kEntryCharDash = 30;
	public static final int kEntryCharE = 49;
	public static final int kEntryCharEight = 41;
	public static final int kEntryCharF = 50;
	public static final int kEntryCharFive = 38;
	public static final int kEntryCharFour = 37;
	public static final int kEntryCharG = 51;
	public static final int kEntryCharH = 52;
	public static final int kEntryCharI = 53;
	public static final int kEntryCharJ = 54;
	public static final int kEntryCharK = 55;
	public static final int kEntryCharL = 56;
	public static final int kEntryCharM = 57;
	public static final int kEntryCharN = 58;
	public static final int kEntryCharNine = 42;
	public static final int kEntryCharO = 59;
	public static final int kEntryCharOne = 34;
	public static final int kEntryCharP = 60;
	/**
	 * Plus 29, Dash 30, Comma 31 and Semicolon 32 sit just below the digits, and Star 43 and Pound
	 * 44 just above them. Together the 42 entry characters fill 29 to 70 with no gaps, directly
	 * after the dial pad's 17 to 28.
	 */
	public static final int kEntryCharPlus = 29;
	public static final int kEntryCharPound = 44;
	public static final int kEntryCharQ = 61;
	public static final int kEntryCharR = 62;
	public static final int kEntryCharS = 63;
	public static final int kEntryCharSemicolon = 32;
	public static final int kEntryCharSeven = 40;
	public static final int kEntryCharSix = 39;
	public static final int kEntryCharStar = 43;
	public static final int kEntryCharT = 64;
	public static final int kEntryCharThree = 36;
	public static final int kEntryCharTwo = 35;
	public static final int kEntryCharU = 65;
	public static final int kEntryCharV = 66;
	public static final int kEntryCharW = 67;
	public static final int kEntryCharX = 68;
	public static final int kEntryCharY = 69;
	public static final int kEntryCharZ = 70;
	public static final int kEntryCharZero = 33;
	public static final int kHACKEndedAlert = 274;
	public static final int kHandsetIconSmall = 73;
	/**
	 * kHandsetIconTiny 299 and kOnHookBitmapTiny 298 lie far from kHandsetIconSmall 73 and
	 * kOnHookBitmap 71, so no size variant is reachable by adding an offset to its base entry.
	 */
	public static final int kHandsetIconTiny = 299;
	public static final int kHandsetRingingIcon = 72;
	public static final int kHoldIcon = 6;
	public static final int kKeyIcon = 77;
	public static final int kLookupIcon = 8;
	public static final int kMaxCallAlert = 273;
	public static final int kMiniDialIcon = 7;
	public static final int kMiniNoContactIcon = 13;
	public static final int kMiniVoiceMailContactIcon = 15;
	/**
	 * This value, 265, is also what RingtonesWindow passes to RingTonePicker.setGroupFilter for
	 * the incoming call picker, so changing it changes that picker's filter as well.
	 */
	public static final int kMultiPartySecondaryPane = 265;
	public static final int kNoContactIcon = 11;
	public static final int kNoContactMultiPartyLine = 264;
	public static final int kNoContactRingAlertIcon = 12;
	public static final int kOnHookBitmap = 71;
	public static final int kOnHookBitmapTiny = 298;
	public static final int kPrimaryBkrnd = 1;
	/**
	 * kPrimaryBkrndNoHR is 83, not next to kPrimaryBkrnd 1 or kSecondaryBkrnd 2; it falls between
	 * kRsrc_End 82 and kRsrc_Unlock 84.
	 */
	public static final int kPrimaryBkrndNoHR = 83;
	/**
	 * The kRsrc_ entries run from 79 (kRsrc_DefaultTitle) to 297
	 * (kRsrc_SettingsCallForwardingConfirm). The windows here fetch them through
	 * Telephone.sMe.getString and use the string as a window title, group box label, button label
	 * or text box text.
	 */
	public static final int kRsrc_ACMLimitExceeded = 115;
	public static final int kRsrc_AddContact = 177;
	public static final int kRsrc_AddToConference = 100;
	public static final int kRsrc_AllCalls = 180;
	public static final int kRsrc_AnswerPhone = 165;
	public static final int kRsrc_AoCWindow = 269;
	public static final int kRsrc_BusyLabel = 239;
	/**
	 * The call forwarding strings form one run: titles 138 to 143, then services Voice 144, Data
	 * 145 and Fax 146, then statuses Active 147, Disabled 148 and Active_NoTime 149.
	 */
	public static final int kRsrc_CF_Service_Data = 145;
	public static final int kRsrc_CF_Service_Fax = 146;
	public static final int kRsrc_CF_Service_Voice = 144;
	public static final int kRsrc_CF_Status_Active = 147;
	public static final int kRsrc_CF_Status_Active_NoTime = 149;
	public static final int kRsrc_CF_Status_Disabled = 148;
	public static final int kRsrc_CF_Title_All = 142;
	public static final int kRsrc_CF_Title_AllConditional = 143;
	public static final int kRsrc_CF_Title_Busy = 139;
	public static final int kRsrc_CF_Title_NoReply = 140;
	public static final int kRsrc_CF_Title_NotReachable = 141;
	public static final int kRsrc_CF_Title_Unconditional = 138;
	/**
	 * The call waiting title and its two statuses are 284, 285 and 286. They follow the same
	 * title-then-statuses pattern as the forwarding run but sit far from it.
	 */
	public static final int kRsrc_CW_Status_Active = 285;
	public static final int kRsrc_CW_Status_Disabled = 286;
	public static final int kRsrc_CW_Title = 284;
	public static final int kRsrc_CallBack = 168;
	public static final int kRsrc_CallEnd = 96;
	public static final int kRsrc_CallEnded = 160;
	public static final int kRsrc_CallFailed = 155;
	public static final int kRsrc_CallFiltering = 205;
	public static final int kRsrc_CallIdUnavailable = 97;
	public static final int kRsrc_CallLogTitle = 182;
	public static final int kRsrc_Clear = 105;
	public static final int kRsrc_ClearACM_Failed = 266;
	public static final int kRsrc_ClearCallLog = 181;
	public static final int kRsrc_ClearLog = 191;
	public static final int kRsrc_ClearLogConfirmationAlert = 263;
	public static final int kRsrc_ClearLogConfirmationMsg = 189;
	public static final int kRsrc_ClearLogConfirmationTitle = 190;
	public static final int kRsrc_ConditionalCallForwardingActiveLine1 = 295;
	public static final int kRsrc_ConditionalCallForwardingActiveLine2 = 296;
	public static final int kRsrc_ConfCall = 101;
	public static final int kRsrc_Conference = 99;
	public static final int kRsrc_ConferencingAlert = 280;
	public static final int kRsrc_ConferencingErrorAlert = 281;
	public static final int kRsrc_CopyPhNum = 109;
	public static final int kRsrc_Create = 227;
	public static final int kRsrc_DefaultForwardText = 235;
	public static final int kRsrc_DefaultForwardingMenuText = 243;
	public static final int kRsrc_DefaultTitle = 79;
	public static final int kRsrc_DialPrePost = 204;
	public static final int kRsrc_DialWithWheel = 104;
	public static final int kRsrc_DontSave = 228;
	public static final int kRsrc_EditContact = 178;
	public static final int kRsrc_EditSpeedDial = 216;
	public static final int kRsrc_EditSpeedDialTitle = 220;
	public static final int kRsrc_Emergency = 253;
	public static final int kRsrc_EmergencyInstruction1 = 254;
	public static final int kRsrc_EmergencyInstruction2 = 255;
	public static final int kRsrc_EmergencyInstruction3 = 256;
	public static final int kRsrc_EmergencyNumbers = 257;
	public static final int kRsrc_EmergencyOnly = 114;
	public static final int kRsrc_End = 82;
	public static final int kRsrc_EndAll = 294;
	public static final int kRsrc_EndCall = 88;
	public static final int kRsrc_EnterPhoneNumberDialog = 272;
	public static final int kRsrc_ForwardAllMenuText = 244;
	public static final int kRsrc_ForwardAllText = 237;
	public static final int kRsrc_ForwardCustomMenuText = 245;
	public static final int kRsrc_ForwardDialogTitle = 248;
	public static final int kRsrc_ForwardLabel = 242;
	public static final int kRsrc_ForwardSaveUnavailableAlert = 259;
	public static final int kRsrc_ForwardSaveUnavailableMessage = 233;
	public static final int kRsrc_ForwardToLabel = 236;
	public static final int kRsrc_ForwardToVM = 167;
	public static final int kRsrc_ForwardToVMShort = 283;
	public static final int kRsrc_ForwardUnavailable = 231;
	public static final int kRsrc_ForwardUnavailableAlert = 258;
	public static final int kRsrc_ForwardUnavailableMessage = 232;
	public static final int kRsrc_ForwardingTitle = 234;
	public static final int kRsrc_Hold = 81;
	public static final int kRsrc_HoldErrorAlert = 278;
	public static final int kRsrc_HoldingAlert = 276;
	public static final int kRsrc_Incoming = 171;
	public static final int kRsrc_IncomingCallNotif = 229;
	public static final int kRsrc_IncomingCalls = 183;
	public static final int kRsrc_IncomingCallsAreBarred = 223;
	public static final int kRsrc_InvalidSpeedDial = 208;
	public static final int kRsrc_InvalidSpeedDialAlert = 261;
	public static final int kRsrc_InvalidSpeedDialTitle = 207;
	public static final int kRsrc_LineBusy = 158;
	public static final int kRsrc_Line_N = 106;
	public static final int kRsrc_LookUp = 89;
	/**
	 * The MMI outcome strings are 129 ProcessingError, 130 FormatError, 131 NewPWMatchError and
	 * 132 Completed, while kRsrc_MMIIncorrectPassword sits apart at 292.
	 */
	public static final int kRsrc_MMICompleted = 132;
	public static final int kRsrc_MMIFormatError = 130;
	public static final int kRsrc_MMIIncorrectPassword = 292;
	public static final int kRsrc_MMINewPWMatchError = 131;
	public static final int kRsrc_MMIProcessingError = 129;
	/**
	 * The MMI service states run 123 IsEnabled, 124 IsDisabled, 125 Enabled, 126 Disabled, 127
	 * NotProvisioned and 128 Provisioned, pairing each enabled form with its disabled form.
	 */
	public static final int kRsrc_MMIServiceDisabled = 126;
	public static final int kRsrc_MMIServiceEnabled = 125;
	public static final int kRsrc_MMIServiceIsDisabled = 124;
	public static final int kRsrc_MMIServiceIsEnabled = 123;
	public static final int kRsrc_MMIServiceNotProvisioned = 127;
	public static final int kRsrc_MMIServiceProvisioned = 128;
	public static final int kRsrc_MMI_CLIRPermanent = 133;
	/**
	 * The four CLIR combinations take 134 to 137 in reverse of their listing order:
	 * Default_Restricted_Next_Restricted is the lowest, 134, and
	 * Default_Not_Restricted_Next_Not_Restricted the highest, 137.
	 */
	public static final int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Not_Restricted = 137;
	public static final int kRsrc_MMI_CLIR_Default_Not_Restricted_Next_Restricted = 136;
	public static final int kRsrc_MMI_CLIR_Default_Restricted_Next_Not_Restricted = 135;
	public static final int kRsrc_MMI_CLIR_Default_Restricted_Next_Restricted = 134;
	public static final int kRsrc_ManualMode = 288;
	public static final int kRsrc_MatchLabel = 252;
	public static final int kRsrc_Missed = 173;
	public static final int kRsrc_MissedACall = 169;
	public static final int kRsrc_MissedCall = 162;
	public static final int kRsrc_MissedCallNotif = 287;
	public static final int kRsrc_MissedCalls = 163;
	public static final int kRsrc_MissedNCalls = 170;
	public static final int kRsrc_MptyEndLine = 107;
	public static final int kRsrc_MptyTalkPrivately = 108;
	public static final int kRsrc_MuteStatus = 157;
	public static final int kRsrc_MyNumberIs = 192;
	public static final int kRsrc_MyNumberNotAvail = 271;
	public static final int kRsrc_NewCall = 98;
	public static final int kRsrc_NewEntry = 218;
	public static final int kRsrc_NewSpeedDial = 217;
	public static final int kRsrc_NewSpeedDialTitle = 219;
	public static final int kRsrc_NoCalls = 188;
	public static final int kRsrc_NoEntries = 251;
	public static final int kRsrc_NoIncomingCalls = 185;
	public static final int kRsrc_NoLabel = 95;
	public static final int kRsrc_NoMissedCalls = 187;
	public static final int kRsrc_NoOutgoingCalls = 186;
	public static final int kRsrc_NoSignal = 159;
	public static final int kRsrc_NotificationsTitle = 203;
	public static final int kRsrc_Number = 226;
	public static final int kRsrc_NumberNoCallerIDLong = 164;
	public static final int kRsrc_OnHoldStatus = 156;
	public static final int kRsrc_OpenScreen = 110;
	public static final int kRsrc_OpenTheControls = 214;
	public static final int kRsrc_OperationFailed = 122;
	public static final int kRsrc_Other = 247;
	public static final int kRsrc_OutOfRangeLabel = 241;
	public static final int kRsrc_Outgoing = 172;
	public static final int kRsrc_OutgoingCalls = 184;
	public static final int kRsrc_OutgoingCallsAreBarred = 153;
	/**
	 * The PIN results are 117 success and 118 fail, the PUK results 119 and 120, and
	 * kRsrc_PINsDontMatch follows them at 121.
	 */
	public static final int kRsrc_PINMMIFail = 118;
	public static final int kRsrc_PINMMISuccess = 117;
	public static final int kRsrc_PINsDontMatch = 121;
	public static final int kRsrc_PUKMMIFail = 120;
	public static final int kRsrc_PUKMMISuccess = 119;
	public static final int kRsrc_PhoneBookTitle = 249;
	public static final int kRsrc_PhoneCall = 161;
	public static final int kRsrc_PhoneUITweaks = 152;
	public static final int kRsrc_PhoneVolume = 275;
	/**
	 * This value, 250, is the text of both please-wait classes: the dialog shows it as its title
	 * and the window as its bold message, with kRsrc_DefaultTitle 79 as the window title.
	 */
	public static final int kRsrc_PleaseWait = 250;
	public static final int kRsrc_PrefsMenu = 194;
	public static final int kRsrc_PrefsTitle = 193;
	public static final int kRsrc_PrimaryPaneNoService = 111;
	public static final int kRsrc_PrimaryPaneRadioOff = 113;
	public static final int kRsrc_PrimaryPaneSIMNotReady = 112;
	public static final int kRsrc_Recent = 90;
	public static final int kRsrc_Redial = 85;
	public static final int kRsrc_ReleaseAndAnswer = 282;
	public static final int kRsrc_RemoveConfirmationAlert = 262;
	public static final int kRsrc_RemoveConfirmationMsg = 210;
	public static final int kRsrc_RemoveConfirmationTitle = 211;
	public static final int kRsrc_Reset = 195;
	public static final int kRsrc_Resume = 92;
	public static final int kRsrc_ResumeCall = 93;
	public static final int kRsrc_ResumeErrorAlert = 279;
	public static final int kRsrc_ResumingAlert = 277;
	public static final int kRsrc_ReturnCall = 176;
	public static final int kRsrc_SavingToSIMAlert = 150;
	public static final int kRsrc_SavingToSIMFailedAlert = 151;
	public static final int kRsrc_Searching = 289;
	public static final int kRsrc_SendCall = 87;
	/**
	 * The ACM and AoC entries cluster at 266 ClearACM_Failed, 267 SetACMMax_Failed, 268
	 * SetACMMax_Dialog and 269 AoCWindow.
	 */
	public static final int kRsrc_SetACMMax_Dialog = 268;
	public static final int kRsrc_SetACMMax_Failed = 267;
	public static final int kRsrc_SettingsCallForwardingConfirm = 297;
	public static final int kRsrc_SettingsGeneral = 270;
	public static final int kRsrc_SetupLabel = 198;
	/**
	 * RingtonesWindow fetches SetupRingtonesText0 212, OpenTheControls 214 and SetupRingtonesText1
	 * 213. It shows them from top to bottom in that order, so the button's string sits between the
	 * two texts on screen but after them in value.
	 */
	public static final int kRsrc_SetupRingtonesText0 = 212;
	public static final int kRsrc_SetupRingtonesText1 = 213;
	public static final int kRsrc_ShortCutLabel = 221;
	public static final int kRsrc_SpeedDial = 91;
	public static final int kRsrc_SpeedDialForDummies = 215;
	public static final int kRsrc_SpeedDialTitle = 200;
	public static final int kRsrc_SplashTotalCallTime = 197;
	public static final int kRsrc_Switch = 94;
	public static final int kRsrc_SwitchCalls = 166;
	public static final int kRsrc_ThisIsAForwardedCall = 224;
	public static final int kRsrc_Today = 174;
	public static final int kRsrc_TotalCallTime = 196;
	public static final int kRsrc_UnansweredLabel = 240;
	public static final int kRsrc_UnconditionalCallForwardingActive = 116;
	public static final int kRsrc_UnconditionalLabel = 238;
	public static final int kRsrc_Unlock = 84;
	public static final int kRsrc_Unmute = 103;
	public static final int kRsrc_UntitledEntry = 222;
	public static final int kRsrc_VMNotReadyAlert = 260;
	/**
	 * kRsrc_IncomingCallNotif 229 and kRsrc_VMNotif 230 label the two RingtonesWindow group boxes
	 * holding the call and voicemail ring tone pickers. kRsrc_NotificationsTitle 203 is that
	 * window's title.
	 */
	public static final int kRsrc_VMNotif = 230;
	public static final int kRsrc_View = 179;
	public static final int kRsrc_VoiceMail = 80;
	public static final int kRsrc_VolumeLabel = 199;
	public static final int kRsrc_Yesterday = 175;
	public static final int kSecondaryBkrnd = 2;
	/**
	 * kKeyIcon 77 and kStarPoundHelp 78 sit just below the lowest kRsrc_ value, 79.
	 */
	public static final int kStarPoundHelp = 78;
	public static final int kVMContactRingAlertIcon = 14;
	/**
	 * From here each prefix group numbers its entries from 1 again: SetACMMax 1 to 5, ACM labels
	 * and buttons 1 to 6, kSG_ 1 to 7, the phone number dialog group 1 to 4, and the settings
	 * items 1 to 5. These values repeat kPrimaryBkrnd 1, kSecondaryBkrnd 2 and each other, so a
	 * value only has meaning alongside the group it is compared against.
	 */
	public static final int kButton_SetACMMax_Done = 1;
	public static final int kSetACMMax_PIN2_Label = 2;
	public static final int kSetACMMax_ACMMax_Label = 3;
	public static final int kSetACMMax_ACMMax = 4;
	public static final int kSetACMMax_PIN2 = 5;
	/**
	 * kLabelACM and kLabelACMMax are 1 and 2, kACM and kACMMax 3 and 4, and the two buttons 5 and
	 * 6. Each label is therefore two below its partner, for example kLabelACM + 2 = kACM.
	 */
	public static final int kLabelACM = 1;
	public static final int kLabelACMMax = 2;
	public static final int kACM = 3;
	public static final int kACMMax = 4;
	public static final int kClearACMButton = 5;
	public static final int kSetACMmaxButton = 6;
	/**
	 * The kSG_ entries are numbered in listing order, 1 to 7, from kSG_TopBox to kSG_VolumeButton.
	 */
	public static final int kSG_TopBox = 1;
	public static final int kSG_PhoneNumberLabel = 2;
	public static final int kSG_EditPhoneNumberButton = 3;
	public static final int kSG_SecondBox = 4;
	public static final int kSG_TotalCallTime = 5;
	public static final int kSG_ResetCallTime = 6;
	public static final int kSG_VolumeButton = 7;
	public static final int kMartijnText = 1;
	public static final int kPhoneNumberDialog_Label = 2;
	public static final int kPhoneNumberDialog_TextField = 3;
	public static final int kPhoneNumberDialog_AlphaTag = 4;
	/**
	 * kPhoneUITweaks_BackHangsUp shares its name stem with kRsrc_PhoneUITweaks (152), but its
	 * value is 1, so the two are not interchangeable.
	 */
	public static final int kPhoneUITweaks_BackHangsUp = 1;
	public static final int ID_SIM_PIN2_FIELD = 1;
	/**
	 * The five settings items take 1 to 5, with ID_AOC_SETTINGS_ITEM last.
	 * RingtonesWindow.getSettingsSubMenuItemID returns ID_RINGTONES_SETTINGS_ITEM, 3.
	 */
	public static final int ID_GENERAL_SETTINGS_ITEM = 1;
	public static final int ID_FORWARDING_SETTINGS_ITEM = 2;
	public static final int ID_RINGTONES_SETTINGS_ITEM = 3;
	public static final int ID_SPEED_DIAL_SETTINGS_ITEM = 4;
	public static final int ID_AOC_SETTINGS_ITEM = 5;
	/**
	 * Each more-settings entry is 1, and ID_SPEED_DISCARD_ITEM is 2. RingtonesWindow passes
	 * ID_RINGTONES_MORE_SETTINGS to buildActionMenu next to ID_RINGTONES_SETTINGS_MENU.
	 */
	public static final int ID_SPEED_DIAL_MORE_SETTINGS = 1;
	public static final int ID_SPEED_DISCARD_ITEM = 2;
	public static final int ID_RINGTONES_MORE_SETTINGS = 1;
	public static final int ID_GENERAL_MORE_SETTINGS = 1;
}
