/*
 * Holds fixed folder names, protocol labels and standard character set names as string constants,
 * which, like all interface fields, are public, static and final.
 */
package apps.email;

public interface EmailStrings {
    String STR_INBOX = "Inbox";
    String STR_SAVED = "Saved";
    String STR_SENT = "Sent";
    String STR_DRAFTS = "Drafts";
    String STR_TRASH = "Trash";
    String STR_PROTO_STD = "";
    String STR_POP_SSL = "POP/SSL";
    String STR_POP_APOP = "POP/APOP";
    String STR_POP = "POP";
    String STR_IMAP_SSL = "IMAP/SSL";
    String STR_IMAP = "IMAP";
    String STR_ISO_8859_1 = "iso-8859-1";
    String STR_WIN_1252 = "windows-1252";
    String STR_UTF_8 = "utf-8";
}
