/*
 * Declares integer constants that name resources, alerts, dialogs, buttons, dialog fields and
 * settings items for the email application. The interface has no methods, and every field is
 * implicitly public, static and final, so the explicit final adds nothing. Classes can refer to
 * the values by qualified name or inherit them by implementing the interface. The large block
 * counts upward from 1 with one value per ID_, ALERT_ or DIALOG_ name, while the small groups at
 * the end restart at 1 and so share values with that block and with each other. Every value is a
 * compile-time constant, so Java copies it into each class that reads it, and changing a number
 * means recompiling those classes too.
 */
package apps.email;

public interface EmailResources {
    /**
     * Folder icons come in closed and open pairs with consecutive values, closed first: inbox 1
     * and 2, sent items 3 and 4, drafts 5 and 6, trash 7 and 8. The saved folder pair further
     * down, at 20 and 21, keeps the same closed-then-open order.
     */
    final int ID_CLOSED_MAIL_INBOX_FOLDER_ICON = 1;
    final int ID_OPEN_MAIL_INBOX_FOLDER_ICON = 2;
    final int ID_CLOSED_MAIL_SENT_ITEMS_FOLDER_ICON = 3;
    final int ID_OPEN_MAIL_SENT_ITEMS_FOLDER_ICON = 4;
    final int ID_CLOSED_DRAFTS_FOLDER_ICON = 5;
    final int ID_OPEN_DRAFTS_FOLDER_ICON = 6;
    final int ID_CLOSED_MAIL_TRASH_FOLDER_ICON = 7;
    final int ID_OPEN_MAIL_TRASH_FOLDER_ICON = 8;
    /**
     * From 1 up to 253 the values run without gaps in the same order as the declarations, so the
     * position of a name in this list matches its number throughout that stretch.
     */
    final int ID_REQUESTING_HEADER = 9;

    /**
     * ID_REPLY_ALL_LABEL takes 10, straight after 9; the blank lines here only split the list into
     * visual groups and do not skip any numbers.
     */
    final int ID_REPLY_ALL_LABEL = 10;
    final int ID_MAIL_PREVIEW = 11;
    final int ID_MAIL_PREVIEW_EMPTY = 12;
    final int ID_FORWARD_ICON = 13;

    final int ID_REPLY_ICON = 14;
    final int ID_ENCLOSURE_ICON = 15;
    final int ID_CLOCK_ICON = 16;
    final int ID_INBOUND_ICON = 17;
    final int ID_OUTBOUND_ICON = 18;
    final int ID_SEND_ERROR_ICON = 19;
    final int ID_CLOSED_SAVED_FOLDER_ICON = 20;
    final int ID_OPEN_SAVED_FOLDER_ICON = 21;
    final int ID_ATTACHMENT_ICON = 22;
    final int ID_PLEASE_WAIT = 23;
    final int ID_CANT_SEND_RESTORING = 24;
    final int ID_BROWSE_WINDOW_TITLE = 25;
    final int ID_DISPLAY_APP_NAME = 26;

    final int ID_REPLY = 27;
    final int ID_REPLY_ALL = 28;
    final int ID_REPLY_TO_SENDER = 29;
    final int ID_FORWARD = 30;
    final int ID_RESEND = 31;
    final int ID_ADD_CONTACT = 32;
    final int ID_MOVE_MESSAGE = 33;
    final int ID_MOVE_MENU_TITLE = 34;
    final int ID_MARK_READ = 35;
    final int ID_MARK_UNREAD = 36;
    final int ID_FETCH_MAIL = 37;
    final int ID_REQUESTING_CONTENTS = 38;
    final int ID_NEW_MAIL = 39;
    final int ID_UNDISCLOSED = 40;
    final int ID_NONE_UNREAD = 41;
    final int ID_ONE_UNREAD = 42;
    final int ID_MANY_UNREAD = 43;
    final int ID_PERCENT_USED = 44;
    final int ID_PERCENT_USED_TITLE = 45;
    final int ID_QUOTA_USED = 46;
    final int ID_DEFAULT_NAME = 47;

    final int ID_NEARLY_FULL_TITLE = 48;
    final int ID_NEARLY_FULL_TEXT = 49;
    final int ID_NEARLY_FULL_RECENT = 50;
    final int ID_FULL_TITLE = 51;
    final int ID_FULL_TEXT = 52;
    final int ID_FULL_RECENT = 53;

    final int ID_FETCH_FAILED_TITLE = 54;
    final int ID_FETCH_FAILED_TEXT = 55;
    final int ID_RESTORING_SAVED_MAIL = 56;
    final int ID_OVERALL_PROGRESS = 57;
    final int ID_INTEGRITY_CHECK_MAIL = 58;
    final int ID_INTEGRITY_CHECK_PARTS = 59;
    final int ID_RESTORING_FOLDERS = 60;
    final int ID_RESTORING_MAIL = 61;
    final int ID_FOLDER_NAME = 62;
    final int ID_NEW_MESSAGE = 63;
    final int ID_NEW_MENU = 64;

    final int ID_MESSAGE = 65;
    final int ID_PREFERENCES = 66;
    final int ID_ACCOUNTS_MENU = 67;
    final int ID_GENERAL_SETTINGS_MENU = 68;
    final int ID_EMPTY_TRASH_MENU_ITEM = 69;
    final int ID_DELETE_MESSAGE = 70;
    final int ID_DELETE_MESSAGE_QUESTION = 71;
    final int ID_DELETE_FOLDER = 72;
    final int ID_DELETE_FOLDER_MESSAGE = 73;
    final int ID_FETCHING_MESSAGE = 74;
    final int ID_FETCHING_MESSAGES = 75;
    final int ID_WARN_DELETE_MESSAGE = 76;
    final int ID_USE_COMMA = 77;
    final int ID_WARN_NOT_SENT = 78;
    final int ID_CANT_MOVE = 79;
    final int ID_NEW_FOLDER = 80;
    final int ID_RENAME_FOLDER = 81;
    final int ID_WARN_DELETE_FOLDER = 82;
    final int ID_WARN_DELETE_CONTENTS = 83;
    final int ID_WARN_CANT_DELETE_CONTENTS = 84;
    final int ID_WARN_CANT_DELETE_TITLE = 85;
    final int ID_EMPTY_FOLDER = 86;
    final int ID_EMPTY_FOLDER_MESSAGE = 87;
    final int ID_WARN_DELETE_FOLDER_CONTENTS = 88;
    final int ID_POP_FETCH_ALERT_TITLE = 89;
    final int ID_POP_FETCH_ALERT_MESSAGE = 90;
    final int ID_NO_POP_FETCH_ALERT_TITLE = 91;
    final int ID_NO_POP_FETCH_ALERT_MESSAGE = 92;
    /**
     * ALERT_ names draw from the same sequence as ID_ names, so ALERT_DISCARD_FOLDER_CONTENTS at
     * 93 sits between two ID_ values rather than in a range of its own, and the number alone does
     * not mark it as an alert.
     */
    final int ALERT_DISCARD_FOLDER_CONTENTS = 93;
    final int ID_NO_SUBJECT = 94;

    final int ID_SEND = 95;
    final int ID_SEND_NOW = 96;
    final int ID_COMPOSE = 97;
    final int ID_SAVE_AS_DRAFT = 98;

    final int ID_ADD_TO = 99;
    final int ID_ADD_CC = 100;
    final int ID_ADD_BCC = 101;
    final int ID_ATTACH_PHOTO = 102;
    final int ID_DISCARD_ATTACHMENT = 103;
    final int ID_BUILT_IN_ADDRESS = 104;

    final int ID_ADDRESS_AND_SERVER = 105;
    final int ID_DATE_LABEL = 106;
    final int ID_FROM_LABEL = 107;
    final int ID_TO_LABEL = 108;
    final int ID_CC_LABEL = 109;
    final int ID_BCC_LABEL = 110;
    final int ID_SUBJECT_LABEL = 111;
    final int ID_SAVING_DRAFT = 112;
    final int ID_SAVING_DRAFT_TITLE = 113;
    final int ID_DETAILS = 114;

    final int ID_ERROR_SENDING = 115;
    final int ID_ERROR_SENDING_MESSAGE = 116;
    final int ID_ERROR_SAVING = 117;
    final int ID_ERROR_SAVING_SENT = 118;
    final int ID_ERROR_SAVING_DRAFT = 119;
    final int ID_ERROR_FORWARDING = 120;
    final int ID_ERROR_FORWARDING_MESSAGE = 121;
    final int ID_ERROR_IMAGE_NOT_FOUND = 122;
    final int ID_ERROR_IMAGE_NOT_FOUND_MESSAGE = 123;
    final int ID_INBOX_FOLDER = 124;
    final int ID_REPLY_SENDER_LABEL = 125;
    final int ID_SAVED_FOLDER = 126;
    final int ID_SENT_FOLDER = 127;
    final int ID_DRAFTS_FOLDER = 128;
    final int ID_TRASH_FOLDER = 129;
    final int ID_MAILTO = 130;
    final int ID_REPLY_LABEL = 131;
    final int ID_QUOTE_DATE_PREFIX = 132;
    final int ID_QUOTE_WROTE = 133;
    final int ID_QUOTE_DATE_FORMAT = 134;
    final int ID_FORWARD_LABEL = 135;
    final int ID_FORWARD_START = 136;
    final int ID_NEED_ADDRESSEE = 137;
    final int ID_EMPTY_TRASH = 138;
    final int ID_EMPTY_TRASH_QUESTION = 139;

    final int ID_BAD_ADDRESS_START = 140;
    final int ID_NO_AT_SIGN = 141;
    final int ID_DOUBLE_AT_SIGN = 142;
    final int ID_NOTHING_BEFORE = 143;
    final int ID_NOTHING_AFTER = 144;
    final int ID_BAD_ADDRESS_CANT_HAPPEN = 145;
    final int ID_RE = 146;
    final int ID_FW = 147;
    final int ID_FWD = 148;
    final int ID_RE_AND_SUBJECT = 149;
    final int ID_FW_AND_SUBJECT = 150;
    final int ID_SETTINGS_MENU = 151;
    final int ALERT_DISCARD_FOLDER = 152;
    final int ID_DELETE_FOLDER_CONTENTS = 153;
    final int ID_EMPTY = 154;
    final int ID_SHOW_FULL_HEADERS = 155;
    final int ID_HIDE_FULL_HEADERS = 156;
    final int ID_IMPORT = 157;

    final int ID_N_OF_M = 158;
    final int ID_REQUESTING_BODY = 159;
    final int ID_MORE_ADDRESSES = 160;
    final int ID_FAKE_DATE_HEADER_FORMAT = 161;
    final int ALERT_TOO_MANY_FOLDERS = 162;
    final int ID_RETRIEVE = 163;
    final int ID_PREFERENCES_TITLE = 164;
    /**
     * DIALOG_EDIT, DIALOG_ADD and DIALOG_FETCH take 165 to 167 from the shared sequence, while the
     * parts inside each dialog are numbered separately in the CAPTION_, TEXT_FIELD_ and
     * PROGRESS_BAR_ groups near the end.
     */
    final int DIALOG_EDIT = 165;
    final int DIALOG_ADD = 166;
    final int DIALOG_FETCH = 167;
    final int ALERT_POP_FETCHING = 168;
    final int ID_SORT_MENU_ITEM = 169;
    final int ID_NEW_DATE_AT_TOP = 170;
    final int ID_NEW_DATE_AT_BOTTOM = 171;
    final int ID_LARGER_AT_TOP = 172;
    final int ID_LARGER_AT_BOTTOM = 173;
    final int ID_NOTIFY_NEW_MAIL = 174;
    final int ID_FOLDER_DISPLAY = 175;
    final int ID_QUOTE_REPLIES = 176;
    final int ID_ALT_DEL = 177;
    final int ID_ERROR_SAVING_SENT_QUOTA = 178;
    final int ID_ERROR_SAVING_DRAFT_QUOTA = 179;
    final int ALERT_ERROR_SAVING = 180;
    final int ID_ACCOUNTS_MODULE_NAME = 181;
    final int ID_SIGNATURE_LABEL = 182;
    final int ID_MESSAGE_MANAGEMENT = 183;
    final int ID_SAVE_COPY = 184;
    final int ID_EMPTY_TRASH_EVERY_NIGHT = 185;
    final int ID_AUTO_DISCARD = 186;
    final int ID_AUTO_DISCARD_NOTE = 187;
    final int ID_DISCARD_WEEKLY = 188;

    final int ALERT_ERROR_SAVING_WITH_TRASH = 189;
    /**
     * ID_DISCARD_FOLDER_0, ID_DISCARD_FOLDER_1 and ID_DISCARD_FOLDER_PLURAL take 190 to 192 in
     * that order, the same three-name pattern that ID_NONE_UNREAD, ID_ONE_UNREAD and
     * ID_MANY_UNREAD follow at 41 to 43.
     */
    final int ID_DISCARD_FOLDER_0 = 190;
    final int ID_DISCARD_FOLDER_1 = 191;
    final int ID_DISCARD_FOLDER_PLURAL = 192;
    final int ID_ATTACHMENT_LIMITS = 193;
    final int ID_ATTACHMENT_LIMITS_NOTES = 194;
    final int ID_REJECT_LARGER_THAN = 195;
    final int ID_100K = 196;
    final int ID_250K = 197;
    final int ID_500K = 198;
    final int ID_1M = 199;
    final int ID_REJECT_THESE = 200;
    final int ID_IMAGES = 201;
    final int ID_IMAGES_NOTES = 202;
    final int ID_MULTIMEDIA = 203;
    final int ID_MULTIMEDIA_NOTES = 204;
    final int ID_MS_EXCEL = 205;
    final int ID_MS_POWERPOINT = 206;
    final int ID_PDF = 207;
    final int ID_MS_WORD = 208;
    final int ID_SUPPORTED_AUDIO = 209;
    final int ID_SUPPORTED_AUDIO_NOTES = 210;
    final int ID_UNSUPPORTED_AUDIO = 211;
    final int ID_UNSUPPORTED_AUDIO_NOTES = 212;
    final int ID_ALL_OTHER = 213;
    final int ID_ALL_OTHER_NOTES = 214;
    final int ID_GENERAL = 215;
    final int ID_VERIFYING_PROFILE = 216;
    final int ID_INVALID_PROFILE = 217;
    final int ID_DELETE_ACCOUNT_START = 218;
    final int ID_DELETE_MAIL_PROFILE = 219;
    final int ID_RETRIEVE_MAIL = 220;
    final int ID_REMOVE_MAIL = 221;
    final int ID_POP_SERVER = 222;
    final int ID_POP_SERVER_HELP = 223;
    final int ID_PROTOCOL = 224;
    final int ID_PORT = 225;
    final int ID_PORT_HELP = 226;
    final int ID_ACCOUNT = 227;
    final int ID_USER_NAME = 228;
    final int ID_USER_NAME_HELP = 229;
    final int ID_FROM_NAME = 230;
    final int ID_FROM_ADDRESS = 231;
    final int ID_REPLY_TO_NAME = 232;
    final int ID_REPLY_TO_ADDRESS = 233;
    final int ID_PASSWORD = 234;
    final int ID_SAVE_FOLDER = 235;
    final int ID_SAVE_FOLDER_HELP = 236;
    final int ID_POP_FETCH_HELP = 237;

    /**
     * The first five protocol values run from 238 to 242 in the order POP/SSL, POP/APOP, POP,
     * IMAP/SSL, IMAP, which matches the order of STR_POP_SSL through STR_IMAP in EmailStrings.
     */
    final int ID_PROTO_POP_SSL = 238;
    final int ID_PROTO_POP_APOP = 239;
    final int ID_PROTO_POP = 240;
    final int ID_PROTO_IMAP_SSL = 241;
    final int ID_PROTO_IMAP = 242;
    final int ID_NEW_ACCOUNT = 243;
    final int ID_EDIT_ACCOUNT = 244;
    final int ID_CREATE = 245;
    final int ID_MORE_OPTIONS = 246;
    final int ID_CANT_SAVE = 247;
    final int ID_WARN_MISSING_LOGIN_INFO = 248;
    final int ID_WARN_MISSING_ADDRESS = 249;
    final int ID_PRIMARY_ACCOUNT = 250;
    final int ID_COPY_OUTGOING = 251;
    final int ID_DUPLICATE_FOLDER_START = 252;
    final int ID_MAGIC_FOLDER_COMPLAINT = 253;
    /**
     * ID_ADD_RINGTONE is declared before ID_PLAY_SOUND but holds the higher value, 255 against
     * 254, so any code that sorts or compares these constants sees their numeric order, not their
     * declaration order.
     */
    final int ID_ADD_RINGTONE = 255;
    final int ID_PLAY_SOUND = 254;
    final int ALERT_CONFIRM_ACCOUNT_DELETION = 256;
    final int ALERT_DUPLICATE_FOLDER = 257;
    final int ALERT_MAGIC_FOLDER = 258;
    final int ID_DISCARD_FOLDER_CONTENTS_1 = 259;
    final int ID_EMPTY_FOLDER_1 = 260;
    final int ID_DISCARD_FOLDER_CONTENTS_PLURAL = 261;
    final int ALERT_CANT_EMPTY_FOLDER = 262;
    final int ALERT_NEED_ADDRESSEE = 263;
    final int ALERT_WARN_EMPTY_TRASH = 264;
    final int ALERT_WARN_DELETE_MESSAGE = 265;
    final int ALERT_CANT_MOVE_YET = 266;
    final int ALERT_FETCH_FAILED = 267;
    final int ALERT_ERROR_SENDING_WITH_DETAILS = 268;
    final int ALERT_ERROR_SENDING_NO_DETAILS = 269;
    final int ALERT_ERROR_FORWARDING = 270;
    final int ALERT_ERROR_SENDING_PHOTO = 271;
    final int ID_WARN_EMPTY_TRASH_PLURAL = 272;
    final int ID_WARN_EMPTY_TRASH_1 = 273;
    final int ALERT_QUOTA_WITH_TRASH = 274;
    final int ALERT_QUOTA_WITHOUT_TRASH = 275;
    final int ALERT_WAIT_UNTIL_AFTER_RESTORING = 276;
    final int ALERT_PROFILE_WITHOUT_LOGIN = 277;
    final int ALERT_PROFILE_WITHOUT_ADDRESS = 278;
    final int ID_SENDER_A_TO_Z = 279;
    final int ID_SENDER_Z_TO_A = 280;
    final int ID_SUBJECT_A_TO_Z = 281;
    final int ID_SUBJECT_Z_TO_A = 282;
    final int ALERT_NOT_POP_FETCHING = 283;
    final int ALERT_SAVING_AS_DRAFT = 284;
    final int ID_VCARD_ICON = 285;
    /**
     * The short unread forms run downward as declared: many is 287, one is 286 and none is 285.
     */
    final int ID_MANY_UNREAD_SHORT = 287;
    final int ID_ONE_UNREAD_SHORT = 286;
    final int ID_NONE_UNREAD_SHORT = 285;
    /**
     * The protocol values are not contiguous: ID_PROTO_POP_SSL through ID_PROTO_IMAP occupy 238 to
     * 242, while ID_PROTO_STD stands apart at 288.
     */
    final int ID_PROTO_STD = 288;
    final int ID_LARGE_ICON_DRAFT = 289;
    final int ALERT_SENDING_A_MESSAGE = 290;
    final int ID_CANCEL_EDITS = 291;
    final int ID_CANCEL_MESSAGE = 292;
    final int ID_EMPTY_FOLDER_PLURAL = 293;
    /**
     * At 294, ALERT_WARN_EMPTY_FOLDER holds the highest value in the main block.
     */
    final int ALERT_WARN_EMPTY_FOLDER = 294;

    /**
     * All nine button constants hold 1, which is also the value of
     * ID_CLOSED_MAIL_INBOX_FOLDER_ICON. Their names differ, but none of them can be told apart
     * from the others, or from that icon, by value alone.
     */
    final int BUTTON_CONFIRM_ACCOUNT_DELETION = 1;
    final int BUTTON_DISCARD_FOLDER_DISCARD_MESSAGES_AND_FOLDER = 1;
    final int BUTTON_DISCARD_FOLDER_CONTENTS_DISCARD = 1;
    final int BUTTON_DISCARD_WARN_EMPTY = 1;
    final int BUTTON_EMPTY_TRASH_WARNED = 1;
    final int BUTTON_DISCARD_WARN_DELETE_MESSAGE = 1;
    final int BUTTON_DETAILS = 1;
    final int BUTTON_ERROR_SAVING_SENT_EMPTY = 1;
    final int BUTTON_EMPTY_TRASH_QUOTA = 1;


    /**
     * Each dialog's parts are numbered from 1, with the caption as 1 and the text field or
     * progress bar as 2. The edit, add and fetch groups therefore hold identical pairs and match
     * their DIALOG_ constants by name only.
     */
    final int CAPTION_EDIT = 1;
    final int TEXT_FIELD_EDIT = 2;

    final int CAPTION_ADD = 1;
    final int TEXT_FIELD_ADD = 2;

    final int CAPTION_FETCH = 1;
    final int PROGRESS_BAR_FETCH = 2;

    /**
     * The settings items 1 to 4 cover accounts, general, attachments and message settings. These
     * values overlap the button, dialog-part and main-block numbers, so they have meaning only
     * where a settings item is expected.
     */
    final int ID_ACCOUNTS_SETTINGS_ITEM = 1;
    final int ID_GENERAL_SETTINGS_ITEM = 2;
    final int ID_ATTACHMENTS_SETTINGS_ITEM = 3;
    final int ID_MESSAGE_SETTINGS_ITEM = 4;

    /**
     * The accounts submenu items restart at 1, so ID_ACCOUNTS_MORE_SETTINGS_ITEM shares its value
     * with ID_ACCOUNTS_SETTINGS_ITEM and with ID_GENERAL_MORE_SETTINGS_ITEM.
     */
    final int ID_ACCOUNTS_MORE_SETTINGS_ITEM = 1;
    final int ID_NEW_ACCOUNT_ITEM = 2;
    final int ID_DISCARD_ACCOUNT_ITEM = 3;

    /**
     * The general submenu has a single item, numbered 1.
     */
    final int ID_GENERAL_MORE_SETTINGS_ITEM = 1;
}
