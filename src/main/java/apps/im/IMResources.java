/*
 * Collects the numeric resource IDs used across the IM code as constants of one interface, which
 * classes implement so they can name the constants unqualified, as the away-message and loading
 * dialogs do. The IDs come in families by prefix: images and icons, sounds, kStr_ texts, ID_
 * alerts, smiley images with their menu, text and name entries, kFmt_ texts, and small item
 * numbers for dialog controls. The values are not sorted, so the numbers in use can only be found
 * by scanning the whole list.
 */
package apps.im;

public interface IMResources {
        /**
         * Every field of an interface is implicitly public, static and final, so the explicit
         * static final here changes nothing. Each value is a compile-time constant that gets
         * inlined into the classes that use it, so renumbering a resource also needs those classes
         * recompiled.
         */
        static final int kIMBannerLarge = 25;
        static final int kDoorOpenedIcon = 18;
        static final int kDoorClosedIcon = 19;
        static final int kDotIcon = 17;
        static final int kChatBalloon = 20;
        static final int kDottedLine = 21;
        static final int kPopupButtonDisabled = 22;
        static final int kPopupButtonUnfocused = 23;
        static final int kPopupButtonFocused = 24;
        /**
         * The three sounds take 1 to 3, the low end of the number space that the images and texts
         * continue from 4 upward. The same small numbers come back at the end of this list as
         * control item IDs, so a bare 1 or 2 does not say which table it belongs to.
         */
        static final int kSoundDooropen = 1;
        static final int kSoundDoorslam = 2;
        static final int kSoundImrcv = 3;
        /**
         * The folder icons at 7 and 8, kIcon_Away at 9 and the other kIcon_ status images at 10 to
         * 16 form one unbroken run, placed after the two background IDs at 4 and 5 and before
         * kDotIcon at 17.
         */
        static final int kOpenFolderIcon = 7;
        static final int kClosedFolderIcon = 8;
        static final int kScrollUpIcon = 26;
        static final int kScrollDownIcon = 27;
        static final int kMoveBuddyIcon = 28;
        static final int kMoveBuddySelector = 29;
        static final int kIcon_NewMessage = 10;
        static final int kIcon_Block = 11;
        static final int kIcon_Idle = 12;
        static final int kIcon_IdleHiptop = 13;
        static final int kIcon_IdleMobile = 14;
        static final int kIcon_Hiptop = 15;
        static final int kIcon_Mobile = 16;
        static final int kIcon_Away = 9;
        static final int kAOLBackground = 4;
        static final int kAOLBackground10IMs = 5;
        /**
         * The four images at 196 to 199 sit among the string numbers, so images and texts do not
         * occupy separate ranges.
         */
        static final int kIcon_Buddy = 196;
        static final int kIcon_Smiley = 197;
        static final int kDisconnectAlertIcon = 198;
        static final int kDisconnectTitlebarIcon = 199;
        /**
         * The kStr_ values are passed to the app's getString, as kStr_ImAway, kStr_Set and
         * kStr_LoadingBuddiesTitle are in the dialogs, so each one has to name a text resource.
         * Their numbers are scattered between 99 and 272, and the gaps between them are filled by
         * the other families.
         */
        static final int kStr_Logon = 113;
        static final int kStr_Signoff = 112;
        static final int kStr_NewAccount = 135;
        static final int kStr_Yes = 126;
        static final int kStr_Buddy = 102;
        static final int kStr_BuddyDotDotDot = 103;
        static final int kStr_NewBuddy = 104;
        static final int kStr_NewBuddyDotDotDot = 105;
        static final int kStr_EditBuddy = 106;
        static final int kStr_MoveBuddy = 108;
        static final int kStr_BlockBuddy = 107;
        static final int kStr_DiscardDotDotDot = 109;
        static final int kStr_RemoveName = 116;
        static final int kStr_BuddyOptions = 114;
        static final int kStr_GroupOptions = 115;
        static final int kStr_NewGroup = 156;
        static final int kStr_NewGroupDotDotDot = 157;
        static final int kStr_GroupsMenuAllItem = 223;
        static final int kStr_Preferences = 111;
        static final int kStr_DefaultNotify = 182;
        static final int kStr_IM_OK = 236;
        static final int kStr_LoadingBuddiesTitle = 210;
        static final int kStr_LoadingBuddiesMessage = 211;
        static final int kStr_ForgotPassword = 143;
        static final int kStr_PrivacyPolicy = 144;
        static final int kStr_ViewBuddyList = 145;
        static final int kStr_EndChat = 146;
        static final int kStr_StartChat = 100;
        static final int kStr_SendMessageTo = 101;
        static final int kStr_StartConversation = 161;
        static final int kStr_AddInto = 151;
        static final int kStr_InsertSmiley = 147;
        static final int kStr_GoTo = 148;
        static final int kStr_Email = 149;
        static final int kStr_Phone = 150;
        static final int kStr_MoveGroup = 219;
        static final int kStr_DiscardGroup = 240;
        static final int kStr_Password = 132;
        static final int kStr_ScreenName = 131;
        static final int kStr_IMName = 99;
        static final int kStr_DefaultGroup = 124;
        static final int kStr_CoWorkersGroup = 214;
        static final int kStr_FamilyGroup = 213;
        static final int kStr_BuddiesGroup = 212;
        static final int kStr_SaveScreenName = 134;
        static final int kStr_SignOn = 133;
        static final int kStr_ScreenNameColon = 130;
        static final int kStr_DisconnectTitle = 194;
        static final int kStr_DisconnectMessage = 195;
        static final int kStr_BlockedUsersList = 187;
        static final int kStr_NoBlockedUsersItem = 190;
        static final int kStr_Unblock = 189;
        static final int kStr_PrefsText = 183;
        static final int kStr_ShowGraphicalSmileys = 181;
        static final int kStr_ShowIdleStatus = 191;
        static final int kStr_AcceptMessageTitle = 185;
        static final int kStr_AcceptMessageBox = 186;
        static final int kStr_NotifyLogoff = 122;
        static final int kStr_NotifyLogon = 121;
        static final int kStr_NotifyMessage = 123;
        static final int kStr_Conversations = 263;
        static final int kStr_NoConversations = 269;
        static final int kStr_NoBuddiesOnline = 272;
        static final int kStr_InfoBuddy = 265;
        static final int kStr_GoneHome = 173;
        static final int kStr_GoneHomeMessage = 174;
        static final int kStr_Vacation = 175;
        static final int kStr_VacationMessage = 176;
        static final int kStr_ImAway = 163;
        static final int kStr_Set = 179;
        static final int kStr_Meeting = 171;
        static final int kStr_MeetingMessage = 172;
        static final int kStr_ImAwayCreateDetails = 177;
        static final int kStr_ImAwaySendDetails = 178;
        static final int kStr_ImBack = 180;
        static final int kStr_NewInstantMessage = 162;
        static final int kStr_CancelSignOn = 233;
        static final int kStr_CancelEditBuddySettings = 234;
        static final int kStr_DoneEditBuddySettings = 237;
        static final int kStr_CancelEditAppSettings = 235;
        static final int kStr_DoneEditAppSettings = 238;
        static final int kStr_Unavailable = 165;
        static final int kStr_OnPhone = 167;
        static final int kStr_OnPhoneMessage = 168;
        static final int kStr_OutToLunch = 169;
        static final int kStr_OutToLunchMessage = 170;
        static final int kStr_ImAwayDotDotDot = 164;
        static final int kStr_UnavailableMessage = 166;
        static final int kStr_NotConnected = 260;
        static final int kStr_SendTo = 160;
        static final int kStr_GroupDotDotDot = 158;
        static final int kStr_AddBuddyDotDotDot = 159;
        static final int kStr_BuddyListDisplay = 118;
        static final int kStr_RemoveScreenNames = 139;
        static final int kStr_ScreenNames = 140;
        static final int kStr_AwayMessages = 110;
        static final int kStr_DiscardBuddy = 239;
        static final int kStr_CopyConversation = 226;
        static final int kStr_EditTitle = 117;
        static final int kStr_AttentionBang = 207;
        static final int kStr_RemoveMessage = 138;
        static final int kStr_CustomNotify = 119;
        static final int kStr_TooManyMessagesTitle = 208;
        static final int kStr_TooManyMessagesMessage = 209;
        static final int kStr_CustomNotifyWarning = 120;
        static final int kStr_GroupsLabel = 206;
        static final int kStr_RenameDotDotDot = 217;
        static final int kStr_RenameGroup = 218;
        static final int kStr_PlaceBuddy = 227;
        static final int kStr_PlaceGroup = 228;
        static final int kStr_CancelMoveBuddy = 229;
        static final int kStr_CancelDiscardGroup = 232;
        static final int kStr_CancelMoveGroup = 230;
        static final int kStr_CancelDiscardBuddy = 231;
        static final int kStr_DiscardGroupTitle = 224;
        static final int kStr_GroupsMenuTitle = 222;
        static final int kStr_Offline = 193;
        static final int kStr_SignedOff = 192;
        /**
         * The ID_ alert values share their number space with kStr_ and kFmt_ and range from 125 to
         * 276. For example, ID_TOO_MANY_LOGONS_ALERT at 125 sits between kStr_DefaultGroup at 124
         * and kStr_Yes at 126.
         */
        static final int ID_NEW_ACCOUNT_ALERT = 188;
        static final int ID_CONFIG_ALERT = 203;
        static final int ID_IDLE_TIMEOUT_ALERT = 202;
        static final int ID_UNKNOWN_FAILURE_ALERT = 200;
        static final int ID_MESSAGE_BOUNCED_ALERT = 137;
        static final int ID_CONFIRM_UNBLOCK_ALERT = 128;
        static final int ID_SEND_TO_BLOCKED_ALERT = 129;
        static final int ID_DELETE_BUDDY_ALERT = 136;
        static final int ID_DISCONNECTED_ALERT = 142;
        static final int ID_SERVER_UNREACHABLE_ALERT = 127;
        static final int ID_LOGON_FAILED_SAVED_ALERT = 141;
        static final int ID_LOGON_FAILED_NOTSAVED_ALERT = 184;
        static final int ID_JOIN_CHAT_ALERT = 201;
        static final int ID_CHAT_LEAVE_ALERT = 220;
        static final int ID_CHAT_INVITE_ALERT = 216;
        static final int ID_PRIVACY_POLICY_ALERT = 215;
        static final int ID_TOO_MANY_LOGONS_ALERT = 125;
        static final int ID_NEW_GROUP_ALERT = 204;
        static final int ID_COPYING_CONVERSATION_ALERT = 205;
        static final int ID_TOO_MANY_BUDDIES_ALERT = 155;
        static final int ID_NO_DUP_GROUPS_ALERT = 154;
        static final int ID_NO_GROUP_NAME_ALERT = 153;
        static final int ID_NO_DUP_BUDDIES_ALERT = 152;
        static final int ID_TOO_MANY_GROUPS_ALERT = 276;
        static final int ID_NO_BUDDY_NAME_ALERT = 264;
        static final int ID_ACCEPT_MESSAGE_ALERT = 221;
        static final int ID_AWAY_MESSAGE_ALERT = 247;
        /**
         * The kSmiley_ images run from 30 to 50 in one block. The two monkey variants sit at 274
         * and 275, outside that block, so a loop from kSmiley_Smiling to kSmiley_WinkingYuck does
         * not reach them.
         */
        static final int kSmiley_Smiling = 30;
        static final int kSmiley_Frowning = 31;
        static final int kSmiley_Winking = 32;
        static final int kSmiley_StickingOutTongue = 33;
        static final int kSmiley_Surprised = 34;
        static final int kSmiley_Kissing = 35;
        static final int kSmiley_Yelling = 36;
        static final int kSmiley_Cool = 37;
        static final int kSmiley_MoneyMouth = 38;
        static final int kSmiley_FootInMouth = 39;
        static final int kSmiley_Embarrassed = 40;
        static final int kSmiley_Innocent = 41;
        static final int kSmiley_Undecided = 42;
        static final int kSmiley_Crying = 43;
        static final int kSmiley_LipsAreSealed = 44;
        static final int kSmiley_Laughing = 45;
        static final int kSmiley_Monkey = 46;
        static final int kSmiley_EvilGrin = 47;
        static final int kSmiley_EvilWink = 48;
        static final int kSmiley_MrYuck = 49;
        static final int kSmiley_WinkingYuck = 50;
        static final int kSmiley_MonkeySurprised = 274;
        static final int kSmiley_MonkeyLaughing = 275;
        /**
         * The kMenu_Smiley_, kString_ and kName_ families each hold 16 entries in the same order,
         * Smiling through Laughing, at 51 to 66, 67 to 82 and 83 to 98. The matching entry in the
         * next family is therefore always 16 further on: Winking is 53, 69 and 85. These families
         * cover only the first 16 kSmiley_ images, and kSmiley_Smiling at 30 is 21 below
         * kMenu_Smiley_Smiling at 51.
         */
        static final int kMenu_Smiley_Smiling = 51;
        static final int kMenu_Smiley_Frowning = 52;
        static final int kMenu_Smiley_Winking = 53;
        static final int kMenu_Smiley_StickingOutTongue = 54;
        static final int kMenu_Smiley_Surprised = 55;
        static final int kMenu_Smiley_Kissing = 56;
        static final int kMenu_Smiley_Yelling = 57;
        static final int kMenu_Smiley_Cool = 58;
        static final int kMenu_Smiley_MoneyMouth = 59;
        static final int kMenu_Smiley_FootInMouth = 60;
        static final int kMenu_Smiley_Embarrassed = 61;
        static final int kMenu_Smiley_Innocent = 62;
        static final int kMenu_Smiley_Undecided = 63;
        static final int kMenu_Smiley_Crying = 64;
        static final int kMenu_Smiley_LipsAreSealed = 65;
        static final int kMenu_Smiley_Laughing = 66;
        static final int kString_Smiling = 67;
        static final int kString_Frowning = 68;
        static final int kString_Winking = 69;
        static final int kString_StickingOutTongue = 70;
        static final int kString_Surprised = 71;
        static final int kString_Kissing = 72;
        static final int kString_Yelling = 73;
        static final int kString_Cool = 74;
        static final int kString_MoneyMouth = 75;
        static final int kString_FootInMouth = 76;
        static final int kString_Embarrassed = 77;
        static final int kString_Innocent = 78;
        static final int kString_Undecided = 79;
        static final int kString_Crying = 80;
        static final int kString_LipsAreSealed = 81;
        static final int kString_Laughing = 82;
        /**
         * kName_Laughing at 98 ends this run directly below kStr_IMName at 99, so the smiley
         * numbers and the string numbers touch and leave no free slot between them.
         */
        static final int kName_Smiling = 83;
        static final int kName_Frowning = 84;
        static final int kName_Winking = 85;
        static final int kName_StickingOutTongue = 86;
        static final int kName_Surprised = 87;
        static final int kName_Kissing = 88;
        static final int kName_Yelling = 89;
        static final int kName_Cool = 90;
        static final int kName_MoneyMouth = 91;
        static final int kName_FootInMouth = 92;
        static final int kName_Embarrassed = 93;
        static final int kName_Innocent = 94;
        static final int kName_Undecided = 95;
        static final int kName_Crying = 96;
        static final int kName_LipsAreSealed = 97;
        static final int kName_Laughing = 98;
        /**
         * Most kFmt_ values lie between 241 and 262, with these exceptions: kFmt_IsBack is 225,
         * the two delete-group formats are 267 and 268, and kFmt_LastMsgDate is 273. Inside that
         * run, 247 belongs to an alert and 260 to a kStr_ text.
         */
        static final int kFmt_HasSignedOn = 241;
        static final int kFmt_HasSignedOff = 242;
        static final int kFmt_DeleteBuddyMsg = 243;
        static final int kFmt_BuddyBrowserTitle = 244;
        static final int kFmt_DeleteBuddyFromGroupMsg = 246;
        static final int kFmt_IsAway = 245;
        static final int kFmt_IsBack = 225;
        static final int kFmt_ConversationWith = 248;
        static final int kFmt_PreviewOnline = 249;
        static final int kFmt_PreviewOffline = 250;
        static final int kFmt_PreviewAway = 251;
        static final int kFmt_ReplaceMessage = 252;
        static final int kFmt_BuddyMarqueeMsg = 253;
        static final int kFmt_BuddyOnline = 254;
        static final int kFmt_BuddiesOnline = 255;
        static final int kFmt_ChatLineLabel = 256;
        static final int kFmt_LoggedOnAt = 257;
        static final int kFmt_LoggedOffAt = 258;
        static final int kFmt_LastMsg = 259;
        static final int kFmt_LastMsgTime = 261;
        static final int kFmt_LastMsgDate = 273;
        static final int kFmt_SignOnOffTime = 262;
        static final int kFmt_DeleteGroupGroupTitle = 267;
        static final int kFmt_DeleteGroupGroupCount = 268;
        /**
         * These three take 271, 266 and 270, inside the span from 263 to 276, which mixes every
         * family: strings, formats, alerts, the two late smileys and these three.
         */
        static final int kIMRingToneArray = 271;
        static final int kDeleteGroupDialog = 266;
        static final int kStatusBanner = 270;
                /**
                 * These fields have no modifiers but are still public static final, like the
                 * fields above. The seven delete-group items are numbered 1 to 7. The value 1 here
                 * equals kSoundDooropen, so the number alone does not tell which kind of ID it is.
                 */
                int kDeleteGroupStopIconID = 1;
                int kDeleteGroupMessageID = 2;
                int kDeleteGroupGroupTitleID = 3;
                int kDeleteGroupGroupCountID = 4;
                int kDeleteGroupListViewID = 5;
                int kDeleteGroupCancelButtonID = 6;
                int kDeleteGroupDoneButtonID = 7;
                /**
                 * From here on, ten names equal 1, three equal 2 and ID_BLOCK_BUTTON is 3, so a
                 * value alone does not say which control it came from. Putting two equal ones as
                 * labels in one switch would not compile, because they would be duplicate case
                 * labels.
                 */
                int ID_ACCEPT_BUTTON = 1;
                int ID_UNBLOCK_BUTTON = 1;
                int ID_MORE_INFO_BUTTON = 1;
                int ID_DELETE_BUDDY_BUTTON = 1;
                int ID_MESSAGE_BOUNCED_ALERT_OK = 1;
                int ID_IDLE_FIELD = 1;
                int ID_JOIN_BUTTON = 1;
                int ID_NAME_FIELD = 1;
                int ID_VALUE_FIELD = 2;
                int ID_ROOM_FIELD = 1;
                int ID_DECLINE_BUTTON = 2;
                int ID_BLOCK_BUTTON = 3;
                /**
                 * ID_NEW_GROUP_BUTTON and ID_GROUP_NAME_FIELD are 1 and 2, the same pair of values
                 * as ID_NAME_FIELD and ID_VALUE_FIELD.
                 */
                int ID_NEW_GROUP_BUTTON = 1;
                int ID_GROUP_NAME_FIELD = 2;
}
