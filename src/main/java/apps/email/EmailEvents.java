/*
 * Dialog command codes start at 0x8000 (32768), above the highest CMD value in EmailCommands (76),
 * so the two sets don't overlap. EditDialog handles CMD_EDIT.
 */
package apps.email;

public interface
EmailEvents
{
    int CMD_EDIT				= 0x8000;
    int CMD_NEW				    = 0x8001;
    int CMD_CANCEL				= 0x8002;
    int CMD_SHOW_ACCOUNTS_WINDOW            = 0x8003;
    int CMD_OPEN_PREFS_WINDOW		    = 0x8004;
    int CMD_OPEN_ATTACHMENTS_WINDOW	    = 0x8005;
    int CMD_OPEN_MESSAGE_MANAGEMENT_WINDOW  = 0x8006;
    int CMD_DONE				= 0x8007;
}
