/*
 * Integer codes shared across the SMS app: command and event types (kCmd_), compose modes, sort
 * orders, modem task identifiers (kTask_) and debug commands (kDebug_). Implementing classes such
 * as the browser window use them unqualified as switch labels and menu event types. Duplicate
 * values in one switch would not compile, so new codes need values not already used by the other
 * codes handled in the same switch.
 */
package apps.sms;

public interface SMSCommands {

	/**
	 * Most of these are posted as Event types by menus or the browser window and handled by
	 * switches in the windows or the application.
	 */
	public static final int kCmd_NewMessage = 1;
	public static final int kCmd_ReplyMessage = 2;
	public static final int kCmd_ForwardMessage = 3;
	public static final int kCmd_MoveMessageToTrash = 4;
	public static final int kCmd_ReadMessage = 5;
	public static final int kCmd_SendMessage = 6;
	public static final int kCmd_ConfirmDiscardFolderContents =7;
	public static final int kCmd_ShowSettingsScreen = 9;
	public static final int kCmd_AddToContacts = 10;
	public static final int CMD_SAVE_SETTINGS = 11;
	public static final int kCmd_MoveFolderContentsToTrash = 12;
	public static final int kCmd_BrowseNextMessage = 13;
	public static final int kCmd_BrowsePreviousMessage = 14;
	public static final int kCmd_Discard = 15;
	public static final int kCmd_UpdateMessagePreview = 16;
	public static final int kCmd_RetrieveMessage = 18;
	public static final int kCmd_CallBack = 19;
	public static final int kCmd_ConfirmMoveToTrash = 20;
	public static final int kCmd_HandleSmsReceived = 21;
	public static final int kCmd_HandleCmtNotification = 22;
	public static final int kCmd_ResendMessage = 23;
	public static final int CMD_DONE = 24;
	public static final int kCmd_Cancel = 25;
	public static final int kCmd_MoveToTrashBrowseNext = 26;
	public static final int kCmd_DialVoicemail = 27;
	public static final int kCmd_DialLink = 28;
	public static final int kCmd_DeleteMessage = 29;
	public static final int kCmd_ConfirmDiscardMessage = 30;
	public static final int kCmd_SIMReady = 31;
	public static final int kCmd_BrowseMessages = 32;
	public static final int kCmd_InitializationComplete = 33;
	public static final int kCmd_SendMessageCompleted = 34;
	public static final int kCmd_DialPhoneLink = 36;
	public static final int kCmd_OpenUrlLink = 37;
	public static final int kCmd_AddressFieldContentsChanged = 38;
	public static final int kCmd_ShowSimFullAlert = 39;
	public static final int kCmd_ConfirmDiscardTrashContents = 40;
	public static final int kCmd_EmptyTrash = 41;
	public static final int kCmd_HandleIPCMessage = 42;
	public static final int kCmd_SysAtChannelClose = 43;
	public static final int kCmd_RestoreMessagesFromDatastore = 44;
	
	public static final int kCmd_DiscardFolderContents = 45;
	public static final int kCmd_ConfirmMoveFolderContentsToTrash = 46;
	public static final int kCmd_SendMessageAlertDismissed = 47;
	public static final int kCmd_UnlockSIM = 48;
	public static final int kCmd_SysAtChannelAvailable = 49;

	/**
	 * The browser window handles these by storing SORT_DESCENDING or SORT_ASCENDING respectively,
	 * then re-sorting.
	 */
	public static final int kCmd_SortNewerAtTop = 133;
	public static final int kCmd_SortNewerAtBottom = 134;

	/**
	 * The browser window expects each of these three events to carry the affected message
	 * container as its argument.
	 */
	public static final int kCmd_MessageAddedToFolder = 4000;
	public static final int kCmd_MessageRemovedFromFolder = 4001;
	public static final int kCmd_MessageContainerUpdated = 4002;

	/**
	 * Compose modes; kCmd_NameQueryCompleted shares this range but is a command code.
	 */
	public static final int kNewMessageComposeMode = 100;
	public static final int kReplyMessageComposeMode = 101;
	public static final int kForwardMessageComposeMode = 102;
	public static final int kResendMessageComposeMode = 103;
	public static final int kCmd_NameQueryCompleted = 200;

	/**
	 * Values stored by SMSSettings. The browser window checks for 0 when picking the sort submenu
	 * item, so changing these numbers changes which item is marked.
	 */
	public static final int SORT_DESCENDING = 0;
	public static final int SORT_ASCENDING = 1;

	/**
	 * Identifiers for modem and SIM tasks, numbered separately from the command codes.
	 */
	public static final int kTask_ModemErrorInit = 500;
	public static final int kTask_SelectMessageService = 501;
	public static final int kTask_SetMessageStorage = 502;
	public static final int kTask_SetNewMessageIndication = 503;
	public static final int kTask_SetMessageFormat = 504;
	public static final int kTask_LoadSimMessages = 505;
	public static final int kTask_InitializeSMSChannel = 506;
	public static final int kTask_DeleteMessage = 507;
	public static final int kTask_DeleteMessageInSlot = 508;
	public static final int kTask_ReadMessage = 509;
	public static final int kTask_DeliverMessage = 510;
	public static final int kTask_SaveMessageToSIM = 511;
	public static final int kTask_SendMessageInSlot = 512;
	public static final int kTask_SendMessage = 513;
	
	// Debug Shortcuts and/or commands

	public static final int kDebug_ShowTestSuite = 9000;
	/**
	 * These share the 9000 range with kDebug_ShowTestSuite, which the browser window matches with
	 * the literal 9000.
	 */
	public static final int kDebug_AutoReplyOn = 9001;
	public static final int kDebug_AutoReplyOff = 9002;
	public static final int kDebug_CreateBody = 9003;
	// Send arbitrary AT command:
	public static final int kDebug_SendAtCommand = 9004;
	// Show window which can sendATCommands:
	public static final int kDebug_ShowAtCommandWindow = 9005;
	public static final int kDebug_CreateDefaultAlphabet = 9006;
	public static final int kDebug_UseCommonEncodingExt = 9007;

}
