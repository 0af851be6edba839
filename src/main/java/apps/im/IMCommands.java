/*
 * Integer codes for the IM application's commands and events, passed as the command value of Event
 * objects, as IMBuddyPrefsList does when it posts its prefs cleanup. Interface fields are
 * implicitly public static final, so implementing classes such as IMBuddyPrefsList use the names
 * unqualified. Each value in this interface is distinct, and the numbering leaves gaps.
 */
package apps.im;

public interface IMCommands
{
 	public static int kCmd_Browse 				= 1;
 	public static int kCmd_Logoff 				= 3;
	public static int kCmd_Chat 				= 4;
	public static int kCmd_NewBuddy 			= 5;
	public static int kCmd_CloseChat 			= 7;
	public static int kCmd_NonBuddyChat 		= 8;
	public static int kCmd_Logon 				= 9;
	public static int kCmd_EditBuddy 			= 10;
	public static int kCmd_ConnectNow 			= 11;
	public static int kCmd_Preferences 			= 12;
	public static int kCmd_CancelLogon			= 15;
	public static int kCmd_ShowScreenNameMenu   = 17;
	public static int kCmd_SignOn               = 18;
	public static int kCmd_NewAccount           = 19;
	public static int kCmd_Name                 = 20;
	public static int kCmd_RemoveName           = 21;
	public static int kCmd_BlockUser  			= 23;
	public static int kCmd_AcceptMessage 		= 24;
	public static int kCmd_Decline  			= 25;
	public static int kCmd_CancelAutoLogon		= 26;
	public static int kCmd_SendMessageTo   		= 30;
	public static int kCmd_AddBuddy       		= 31;
	public static int kCmd_AwayMessages   		= 32;
	public static int kCmd_BlockBuddy			= 33;
	public static int kCmd_UnblockBuddy			= 34;
	public static int kCmd_ShowSendToNameMenu	= 35;
	public static int kCmd_ImAway          		= 36;
	public static int kCmd_Unavailable         	= 37;
	public static int kCmd_OnPhone         		= 38;
	public static int kCmd_OutToLunch          	= 39;
	public static int kCmd_Meeting         		= 40;
	public static int kCmd_GoneHome        		= 41;
	public static int kCmd_Vacation        		= 42;
	public static int kCmd_ImAwayMessage   		= 43;
	public static int kCmd_ImBack		   		= 44;
	public static int kCmd_SetImAwayMessage		= 45;
	public static int kCmd_ReplaceChat			= 46;
	public static int kCmd_SavePassword			= 47;
	public static int kCmd_ForgotPassword		= 48;
	public static int kCmd_PrivacyPolicy		= 49;

	/**
	 * These two drive the batched prefs cleanup: kCmd_MarkPrefsForDelete is reposted until the
	 * name list is done, then kCmd_DeleteMarkedPrefs is posted once.
	 */
	public static int kCmd_MarkPrefsForDelete	= 52;
	public static int kCmd_DeleteMarkedPrefs	= 53;

	public static int kCmd_AutoChat 			= 54;
	public static int kCmd_NewGroup				= 57;
	public static int kCmd_RenameGroup			= 58;
	public static int kCmd_DeleteGroup			= 59;
	public static int kCmd_Mail					= 60;
	public static int kCmd_CancelReplaceChat	= 61;

	public static int kCmd_CloseAllChats		= 63;
	public static int kCmd_AcceptChat			= 64;
	public static int kCmd_GotoThingy			= 66;

	public static int kCmd_CopyConversation		= 73;
	public static int kCmd_CallPhoneNumber		= 74;
	public static int kCmd_CancelNewGroup		= 75;
	public static int kCmd_CancelNewBuddy		= 76;
	public static int kCmd_InfoBuddy			= 77;
	public static int kCmd_UpdateButtonState	= 78;

	/**
	 * Codes from 100 up stay apart from the command codes above, all of which are below 100.
	 */
	public static int	kCmd_EVENT_IM_BUDDY			= 100;
	public static int	kCmd_EVENT_IM_STATUS		= 101;
	public static int	kCmd_THROTTLE_WARNING		= 102;
	public static int	kCmd_EVENT_IM_MESSAGE		= 103;
	public static int	kCmd_EVENT_DISCONNECT		= 104;
	public static int	kCmd_EVENT_IM_LOGON_INFO	= 105;
	public static int	kCmd_EVENT_IM_LOGOFF		= 106;
}
