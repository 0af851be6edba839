/*
 * Holds integer codes shared by implementing classes such as DataManager. Each group numbers
 * itself: view commands, sort fields and directions, profile operations, network codes and error
 * IDs. A value is meaningful only within its group, so 1 is CMD_READ_MESSAGE, SORT_SUBJECT,
 * SORT_ASCENDING, NET_PROFILE_VERSION_PREF and NET_CREATE_FOLDER. Gaps between values are unused
 * numbers.
 */
package apps.email;

public interface
EmailCommands
{
    // commands for the message views
    int CMD_READ_MESSAGE		            = 1;
    int CMD_NEW_MESSAGE		                    = 3;
    int CMD_ADD_TO_CONTACTS		            = 4;
    int CMD_REPLY			            = 5;
    int CMD_REPLY_ALL	                            = 6;
    int CMD_FORWARD		                    = 7;
    int CMD_MOVE_TO_TRASH			    = 8;
    int CMD_EMPTY_TRASH          	            = 9;
    int CMD_SEND		                    = 10;
    int CMD_BROWSE_NEXT_MESSAGE                     = 13;
    int CMD_BROWSE_PREVIOUS_MESSAGE                 = 14;
    int CMD_MARK_READ_UNREAD                        = 15;
    int CMD_BUILD_DRAFT		            	    = 16;
    int CMD_SAVE_AS_DRAFT				    = 17;
    int CMD_DISCARD 				    = 18;
    int CMD_RESORT_FOLDER_ITEMS                     = 19;
    int CMD_FULL_HEADERS                            = 23;            
    int CMD_RESET_ACCOUNTS_WINDOW                   = 27;
    int CMD_POP_FETCH                               = 28;
    int CMD_GOTO_LINK                               = 29;
    int CMD_UPDATE_PROFILE                          = 31;
    int CMD_MOVE_MAIL                               = 32;
    int CMD_ATTACH_PHOTO                            = 34;
    int CMD_DISCARD_ATTACHMENT                      = 35;
    int CMD_PHOTO_ATTACHMENTS                       = 36;
    int CMD_MOVE_TO_TRASH_READ_NEXT_MESSAGE         = 37;
    int CMD_DELETE_MESSAGE                          = 38;
    int CMD_DELETE_READ_NEXT_MESSAGE                = 39;
    int CMD_MOVE_READ_NEXT_MESSAGE                  = 40;
    int CMD_REVERT                                  = 41; // Revert to Local draft
    int CMD_SEND_ERROR_DETAILS                      = 42;
    int CMD_RESEND                                  = 43;
                                        
    int CMD_NEW_MAIL_ACCOUNT                        = 44;
    int CMD_MORE_OPTIONS                            = 45;
    
    int CMD_EMPTY_FOLDER                            = 47;
    /**
     * DataManager.run sends this once restoration ends, on success or failure. Its argument is 1
     * when mail records were restored and 0 otherwise.
     */
    int CMD_RESTORATION_COMPLETE                    = 49;

    int CMD_DELETE_MESSAGES                         = 50;
    int CMD_IMPORT_VCARD                            = 52;
    
    int CMD_FETCH_FINISHED                          = 53;
    int CMD_PLAY_SOUND                              = 54;
    int CMD_ADD_RINGTONE                            = 55;
    
    int CMD_FETCH_FAILED                            = 56;
    
    int CMD_REPLY_TO_SENDER                         = 57;
    int CMD_SORT_ORDER                              = 59;
    int CMD_HIDE                                    = 62;
    int CMD_BROWSE_MESSAGE                          = 65;
    int CMD_SET_PORT                                = 66;
    int CMD_FINISH_SENDING                          = 67;
    int CMD_REQUEST_FULL_HEADERS                    = 68;
    int CMD_DELAYED_NETWORK_EVENT                   = 69;
    int CMD_NEW_MAIL_TIMER                          = 70;
    int CMD_DECACHE                                 = 71;
    int CMD_FIND_TIMEOUT                            = 72;
    
    int CMD_PHOTO_ATTACHMENT                        = 73;
    
    
    int CMD_MAKE_THUMBNAIL                          = 74;
    int CMD_DISCARD_FOLDER                          = 75;
    int CMD_DISCARD_FOLDER_CONTENTS                 = 76;
    

    // Sort Order constants
    int SORT_DATE_RECEIVED      = 0;
    int SORT_SUBJECT            = 1;
    int SORT_SENDER             = 2;
    int SORT_SIZE               = 3;

    /**
     * A direction has its own numbering, so SORT_DESCENDING shares the value 0 with
     * SORT_DATE_RECEIVED.
     */
    int SORT_DESCENDING         = 0;
    int SORT_ASCENDING          = 1;

    /**
     * Profile operation codes, numbered from 1 separately from the commands above.
     */
    int NET_PROFILE_VERSION_PREF        = 1;
    int NET_PROFILE_EDIT                = 2;
    int NET_PROFILE_DELETE              = 3;
    int NET_PROFILE_EDIT_FLAGS          = 4;
    int NET_PROFILE_UPDATE_ALL			= 5;            
    int NET_PROFILE_EDIT_GENERAL_FLAGS  = 6;    // This event mutates the General flags

    /**
     * Folder and message operation codes, 1 through 9, continued from 17 to 29 and at 33.
     */
    int NET_CREATE_FOLDER		        = 1;
    int NET_DELETE_FOLDER		        = 2;
    int NET_DELETE_FOLDER_CONTENTS      = 3;
    int NET_DELETE_MESSAGES			    = 4;
    int NET_MOVE_MESSAGES				= 5;
    int NET_RENAME_FOLDER		        = 6;
    int NET_SET_FLAGS			        = 7;
    int NET_MAIL_QUOTA                  = 8;
    int NET_MSET_FLAGS                  = 9;
    
    
    int NET_DELETE_TEMP_ID      	= 17;
    int NET_POP_FETCH			        = 19;
    int NET_GET_MESSAGES			    = 20;
    int NET_GET_NEW_MAIL        	    = 21;
    int NET_GET_TEMP_ID_LIST	        = 22;
    int NET_SEND_MESSAGE 		        = 23;
    int NET_PING			            = 24; // check connection (if possible)
    int NET_MESSAGE_LIST                = 25;
    int NET_REQUEST_FULL_HEADER         = 26;
    int NET_NEW_MAIL_ALERT              = 33;
    
    
    /**
     * A second block starts at 64. Several names pair with lower codes, for example
     * NET_GET_TEMP_ID_LIST at 22 and NET_TEMP_ID_LIST at 71, and NET_SEND_MESSAGE at 23 and
     * NET_SENT_MESSAGE at 70.
     */
    int NET_ATTACHMENT                  = 64;
    int NET_FULL_HEADER                 = 65;
    int NET_MAIL_MESSAGE                = 66;
    int NET_MESSAGE_HEADER              = 67;
    int NET_MOVED_MESSAGES              = 68;
    int NET_RESPONSE_NEW_MAIL           = 69;
    int NET_SENT_MESSAGE                = 70;
    int NET_TEMP_ID_LIST                = 71;
    
    /*
     * Error IDs
     */
    int ERR_SAVING      		= 2;
    int ERR_FORWARDING  		= 3;
    int ERR_IMAGE_NOT_FOUND		= 4;


}
