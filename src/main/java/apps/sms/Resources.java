/*
 * Collects the integer ids an SMS application uses to reach its resources: menus, dialogs,
 * screens, alerts, strings and icons, plus the item ids within each menu and the view ids within
 * each screen and dialog. Every field of an interface is implicitly public, static and final, so
 * these are compile-time constants that any implementing class can use without qualification. None
 * of the resource ids repeats a value. Menu item and view ids restart at 1 in each group, so they
 * identify something only together with the menu or screen they belong to.
 */
package apps.sms;

public interface Resources
{
    // -----------------------------------------------------------------
    // resource id's
    // -----------------------------------------------------------------
    public int ID_SplashScreenEmpty              = 1;
    
    // main menu ID's
    public int kBrowseFolderMenuResourceID       = 96;
    /**
     * Menu resource ids run from 91 to 97, and 92 appears nowhere in this file. They are ordered
     * by name, not value, so finding a free number means checking the whole file.
     */
    public int kBrowseMessageMenuResourceID      = 95;
    public int kComposeScreenMenuResourceID      = 93;
    public int kReadScreenMenuResourceID         = 91;
    public int kSettingsMenuResourceID           = 97;
    public int kSortMenuResourceID               = 94;
    
    // dialog ID's
    public int kConfirmDeleteMessageAlert            = 106;
    /**
     * Dialog ids are spread between 75 and 120 and interleaved with string ids. For example, 88 is
     * a dialog while 87 and 89 are strings, so the kind of resource cannot be told from its range.
     */
    public int kConfirmDiscardFolderContentsAlert    = 88;
    public int kConfirmDiscardTrashContentsAlert     = 84;
    public int kDiscardOrSendAlert                   = 103;
    public int kMessageFailedToSendAlert             = 118;
    public int kMessageReceivedAlert                 = 109;
    public int kMessageSentSuccessfullyAlert         = 120;
    public int kMoveFolderContentsToTrashAlert       = 81;
    public int kNewVoiceMailAlert                    = 108;
    public int kProgressDialog                       = 75;
    
    // screen ID's
    public int kBrowserScreen                    = 98;
    /**
     * Screen ids are consecutive from 98 to 101; the settings screen sits after a blank line but
     * continues the same run.
     */
    public int kComposeScreen                    = 99;
    public int kReadScreen                       = 100;
    
    public int kSettingsScreen                   = 101;
    
    // alert messages
    public int kSimFullAlert                     = 104;
    /**
     * These alerts sit beside the dialog ids: 104 and 105 fall between 103 and 106, and 142 and
     * 143 are the highest values in the file.
     */
    public int kSimFullItemsInTrashAlert         = 105;
    public int kSimPinRequiredAlert              = 143;
    public int kWirelessServicesOffAlert         = 142;
    
    // strings
    public int kStr_AddContact                   = 23;
    /**
     * String ids are listed by name, so their values jump around between 18 and 141. Some title,
     * text and button strings sit next to the dialog that names them. For example,
     * kConfirmDiscardTrashContentsAlert is 84 and its title, text and button strings are 85, 86
     * and 87.
     */
    public int kStr_Advanced                     = 134;
    public int kStr_Alerts                       = 59;
    public int kStr_Ampersand                    = 60;
    public int kStr_AutoDiscardDescription       = 35;
    public int kStr_AutoDiscardWhenSimFull       = 34;
    public int kStr_CallBack                     = 22;
    public int kStr_Cancel                       = 89;
    public int kStr_CancelMessage                = 126;
    public int kStr_Compose                      = 50;
    public int kStr_ConfirmMoveFolderContentsToTrash = 72;
    public int kStr_CountSuffix                  = 90;
    public int kStr_Date                         = 48;
    public int kStr_Days                         = 136;
    
    /**
     * The blank line splits the list, but the alphabetical order carries on across it.
     */
    public int kStr_DeleteMessageAlertText       = 61;
    public int kStr_DeleteMessageAlertTitle      = 41;
    public int kStr_Dial                         = 52;
    public int kStr_DialVoicemail                = 133;
    public int kStr_Discard                      = 30;
    public int kStr_DiscardFolderContentsAlertText = 69;
    public int kStr_DiscardFolderContentsAlertTitle = 43;
    public int kStr_DiscardOrSend                = 71;
    public int kStr_DiscardTrashContentsAlertText = 86;
    public int kStr_DiscardTrashContentsAlertTitle  = 85;
    public int kStr_DiscardTrashContentsButton   = 87;
    public int kStr_Done                         = 32;
    public int kStr_Empty                        = 46;
    public int kStr_EmptyTrash                   = 29;
    public int kStr_EnableSIM                    = 74;
    public int kStr_Forward                      = 21;
    public int kStr_ForwardPrefix                = 55;
    public int kStr_From                         = 47;
    public int kStr_General                      = 123;
    public int kStr_Inbox                        = 42;
    public int kStr_LoadingMessagesDialogText    = 38;
    public int kStr_LoadingMessagesDialogTitle   = 33;
    public int kStr_MarqueTag                    = 82;
    public int kStr_MessageParts                 = 130;
    public int kStr_MessageValidityPeriod        = 135;
    public int kStr_MoveFolderContentsToTrashAlertText  = 76;
    public int kStr_MoveFolderContentsToTrashAlertTitle = 57;
    public int kStr_NewMessage                   = 18;
    public int kStr_NewMessageNotification       = 114;
    public int kStr_NewerAtBottom                = 66;
    public int kStr_NewerAtTop                   = 65;
    public int kStr_Next                         = 25;
    public int kStr_NoUnreadMessages             = 127;
    public int kStr_OK                           = 31;
    public int kStr_PhoneMessageNotSentAlertText = 116;
    public int kStr_PhoneMessageNotSentAlertTitle  = 77;
    public int kStr_PhoneMessageSentAlertText    = 119;
    public int kStr_PhoneMessageSentAlertTitle   = 73;
    public int kStr_PhoneNumber                  = 121;
    public int kStr_Previous                     = 26;
    public int kStr_Read                         = 49;
    public int kStr_ReadScreenTitle              = 131;
    public int kStr_ReadyToSend                  = 70;
    public int kStr_Reply                        = 19;
    public int kStr_Resend                       = 20;
    public int kStr_RetrieveMessage              = 24;
    public int kStr_SIMFullWarningAlertText      = 79;
    public int kStr_SIMFullWarningTrashAlertText = 80;
    public int kStr_SIMPINRequiredAlertText      = 141;
    public int kStr_SIMPINRequiredAlertTitle     = 140;
    public int kStr_SMSServiceCenter             = 117;
    public int kStr_SaveOutgoingDescription      = 37;
    public int kStr_SaveOutgoingMessages         = 36;
    public int kStr_Send                         = 51;
    public int kStr_SendingMessageDialogText     = 68;
    public int kStr_SendingMessageDialogTitle    = 64;
    public int kStr_Sent                         = 44;
    public int kStr_ServiceCenterWarning         = 132;
    public int kStr_Settings                     = 28;
    public int kStr_ShowMessageSize              = 122;
    public int kStr_SimCardFullAlertTitle        = 78;
    public int kStr_SimCardIsFull                = 125;
    public int kStr_SimFullMarqueTag             = 83;
    public int kStr_Sort                         = 27;
    public int kStr_Subject                      = 54;
    public int kStr_To                           = 53;
    public int kStr_Trash                        = 45;
    public int kStr_Unread                       = 56;
    public int kStr_VoiceMail                    = 58;
    public int kStr_WaitingForSimCardDialogText  = 67;
    public int kStr_WaitingForSimCardDialogTitle = 62;
    public int kStr_WirelessServicesOffAlertText = 139;
    public int kStr_WirelessServicesOffAlertTitle  = 138;    

    /**
     * This string breaks the alphabetical run and has value 129, between 127 and 130.
     */
    public int kStr_UnsupportedContentTypeMessage =129;

    // icons
    public int kRsrc_GlobeIcon                   = 2;
    /**
     * Icon ids run without gaps from 2 to 17. The folder icons form two parallel blocks of four in
     * the order Inbox, Outbox, Sent, Trash, so each closed icon is its open icon plus 4: open Sent
     * 12 pairs with closed Sent 16.
     */
    public int kRsrc_EnvelopeIcon                = 3;
    public int kRsrc_PhoneIcon                   = 4;
    public int kRsrc_ForwardIcon                 = 5;
    public int kRsrc_ReplyIcon                   = 6;
    public int kRsrc_PendingIcon                 = 7;
    public int kRsrc_SendingIcon                 = 8;
    public int kRsrc_SendErrorIcon               = 9;
    public int kRsrc_OpenInboxFolderIcon         = 10;
    public int kRsrc_OpenOutboxFolderIcon        = 11;
    public int kRsrc_OpenSentFolderIcon          = 12;
    public int kRsrc_OpenTrashFolderIcon         = 13;
    public int kRsrc_ClosedInboxFolderIcon       = 14;
    public int kRsrc_ClosedOutboxFolderIcon      = 15;
    public int kRsrc_ClosedSentFolderIcon        = 16;
    public int kRsrc_ClosedTrashFolderIcon       = 17;
    
    /**
     * The receiving icon, 63, lies outside the 2 to 17 icon block, among the string ids.
     */
    public int kRsrc_ReceivingIcon               = 63;

    // -----------------------------------------------------------------
    // menu items ID's
    // -----------------------------------------------------------------
    public int kReadScreenNewMessageMenuItemID   = 1;
    /**
     * Read screen menu items are numbered 1 to 8, and these values only mean something for that
     * menu.
     */
    public int kReadScreenReplyMenuItemID        = 2;
    public int kReadScreenForwardMenuItemID      = 3;
    public int kReadScreenCallBackMenuItemID     = 4;
    public int kReadScreenAddContactMenuItemID   = 5;
    public int kReadScreenDiscardMenuItemID      = 6;
    public int kReadScreenNextMenuItemID         = 7;
    public int kReadScreenPreviousMenuItemID     = 8;
    
    /**
     * Compose menu items reuse 1 to 4, so the same values as the read screen items mean different
     * commands; a handler must know which menu raised the event before comparing.
     */
    public int kComposeScreenSendMenuItemID      = 1;
    public int kComposeScreenAddContactMenuItemID= 2;
    public int kComposeScreenTextEditMenuID      = 3;
    public int kComposeScreenCancelMenuItemID    = 4;
    
    /**
     * The sort menu has just two items, 1 and 2.
     */
    public int kSortNewerAtTopMenuItemID         = 1;
    public int kSortNewerAtBottomMenuItemID      = 2;
    
    /**
     * Browse-message items run from 1 to 9. The first six share their values and their order with
     * the read screen items from New Message to Discard.
     */
    public int kBrowseMessageNewMessageMenuItemID    = 1;
    public int kBrowseMessageReplyMenuItemID         = 2;
    public int kBrowseMessageForwardMenuItemID       = 3;
    public int kBrowseMessageCallBackMenuItemID      = 4;
    public int kBrowseMessageAddContactMenuItemID    = 5;
    public int kBrowseMessageDiscardMenuItemID       = 6;
    public int kBrowseMessageSortMenuItemID          = 7;
    public int kBrowseMessageSettingsMenuItemID      = 8;
    public int kBrowseMessageEmptyTrashMenuItemID    = 9;
    
    /**
     * Browse-folder items reuse 1 to 4 with a different meaning from the browse-message items of
     * the same value.
     */
    public int kBrowseFolderNewMenuItemID            = 1;        
    public int kBrowseFolderSortMenuItemID           = 2;
    public int kBrowseFolderSettingsMenuItemID       = 3;
    public int kBrowseFolderEmptyTrashMenuItemID     = 4;
    
    /**
     * The settings menu has two items, Done and Cancel.
     */
    public int kSettingsDoneMenuItemID               = 1;
    public int kSettingsCancelMenuItemID             = 2;
    
    // -----------------------------------------------------------------
    // view ID's
    // -----------------------------------------------------------------
    public int kBrowserScreenMessageFolderViewID             = 1;
    /**
     * View ids restart at 1 for each screen or dialog, so a lookup by id is only meaningful within
     * the view tree of the matching screen.
     */
    public int kBrowserScreenPreviewTextBoxID                = 2;
    
    /**
     * Compose screen views are numbered 1 to 6 and overlap the browser screen's values.
     */
    public int kComposeScreenScrollViewID                    = 1;
    public int kComposeScreenAddressLabelID                  = 2;
    public int kComposeScreenAddressFieldID                  = 3;
    public int kComposeScreenBodyEditTextID                  = 4;
    public int kComposeScreenStatusLabelID                   = 5;
    public int kComposeScreenSendButtonID                    = 6;
    
    /**
     * Read screen views run from 1 to 12, the longest sequence among the view groups.
     */
    public int kReadScreenScrollViewID                       = 1;
    public int kReadScreenAddressLabelID                     = 2;
    public int kReadScreenAddressFieldID                     = 3;
    public int kReadScreenDateLabelID                        = 4;
    public int kReadScreenDateFieldID                        = 5;
    public int kReadScreenProgressBarID                      = 6;
    public int kReadScreenCallBackButtonID                   = 7;
    public int kReadScreenVoicemailButtonID                  = 8;
    public int kReadScreenBodyTextBoxID                      = 9;
    public int kReadScreenURLButtonViewID                    = 10;
    public int kReadScreenReplyButtonID                      = 11;
    public int kReadScreenDiscardButtonID                    = 12;

    /**
     * Settings views continue one sequence from 1 to 13, although blank lines split them into
     * general and advanced groups.
     */
    public int kSettingsGeneralGroupBoxID                    = 1;
    public int kSettingsShowMessageSizeCheckBoxID            = 2;
    public int kSettingsRingtoneGroupBoxID                   = 3;
    public int kSettingsRingTonePickerID                     = 4;
    
    /**
     * The advanced group picks up at 5, right after the ringtone picker's 4, so the settings view
     * ids stay unique across both groups.
     */
    public int kSettingsAdvancedGroupBoxID                   = 5;
    public int kSettingsServiceCenterCheckBoxID              = 6;
    public int kSettingsServiceCenterGroupBoxID              = 7;
    public int kSettingsServiceCenterWarningLabelID          = 8;
    public int kSettingsServiceCenterLabelID                 = 9;
    public int kSettingsServiceCenterTextFieldID             = 10;
    public int kSettingsValidityPeriodLabelID                = 11;
    public int kSettingsValidityPeriodPickerID               = 12;
    public int kSettingsValidityPeriodDaysLabelID            = 13;
    
    /**
     * The progress dialog's three views reuse 1 to 3 within that dialog alone.
     */
    public int kProgressDialogIconID                         = 1;
    public int kProgressDialogTextBoxID                      = 2;
    public int kProgressDialogProgressBarID                  = 3;

    /**
     * Each alert's OK button has id 1. This does not clash, because each id is looked up only
     * inside its own alert.
     */
    public int kConfirmDeleteMessageAlertOkButtonID          = 1;
    
    /**
     * Same value as the delete-message OK button, scoped to a different alert.
     */
    public int kConfirmDiscardFolderContentsAlertOkButtonID  = 1;
    
    /**
     * Scoped to the discard-trash alert, so the repeated value 1 is harmless.
     */
    public int kConfirmDiscardTrashContentsAlertOkButtonID   = 1;

    /**
     * Scoped to the move-to-trash alert, so the repeated value 1 is harmless here as well.
     */
    public int kMoveFolderContentsToTrashAlertOkButtonID     = 1;
}
