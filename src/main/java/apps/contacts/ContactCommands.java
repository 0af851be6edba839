/*
 * Event codes for the contacts app's windows, dialogs and editors, grouped by the window or dialog
 * that sends them. Every value here is distinct, and some ranges are left unused between groups.
 */
package apps.contacts;

/**
 * Interface fields are implicitly public static final, so a class that implements this interface
 * can use the codes without qualifying them.
 */
public interface ContactCommands
{
    // main window
    int kEvent_New		             = 1;
    int kEvent_Add			 = 2;  
    int kEvent_Discard		     = 3; 
    int kEvent_Browse		     = 4; 
    int kEvent_ViewCard		 = 5;
    int kEvent_Delete		     = 6;
    int kEvent_PickIcon		 = 7;
    int kEvent_EditIdentity      = 8;
    int kEvent_EditPersonalInfo  = 9;
    int EVENT_CANCEL		 = 10;

    // card
    int kEvent_Category	      = 11;
    int kEvent_Retrieve	      = 12;

    int kEvent_EmptyTrash     = 13;

    int kEvent_EmptyTrashAndContinue = 14;

    int kEvent_MatchTo	      = 15;

    int kEvent_SortLastAZ     = 16;
    int kEvent_SortLastZA     = 17;

    int kEvent_MyContact      = 18;

    int kEvent_SettingsLabels	  = 19;
    int kEvent_Save = 20;

    int kEvent_ContextSelect = 21;

    int kEvent_ImportFromSIM = 22;
	
    // settings categories/labels
    int kEvent_SettingsCategories		    = 23;

    //settings gen. 
    int kEvent_Done	 			   = 24;
    /**
     * The first-name sort pair, 25 and 26, is defined apart from the last-name pair, 16 and 17, so
     * code that handles sort order must check all four values.
     */
    int kEvent_SortFirstAZ 		    = 25;
    int kEvent_SortFirstZA 		    = 26;

    // categories/label editor window commands
    int kEvent_NewCategory	     = 30;
    int kEvent_EditCategory	     = 31;
    int kEvent_DeleteCategory     = 32;

    int kEvent_NewLabel	    = 33;
    int kEvent_EditLabel	    = 34;
    int kEvent_DeleteLabel	    = 35;

    int kEvent_EditorClosed   = 36;


    // card	
    int kEvent_EditDate		 = 40; 
    int kEvent_PickDate		 = 41; 
    int kEvent_BornSelect            = 42;
	
    int kEvent_Remove                = 50; 
    int kEvent_LabelPopup            = 51; 
    int kEvent_CallNotifyPopup       = 52;
    int kEvent_SMSNotifyPopup        = 53;
    int kEvent_CallNotifyEdit        = 54; 
    int kEvent_SMSNotifyEdit         = 55; 

    int kEvent_AddCard = 60;
    int kEvent_Duplicate = 61;

    /**
     * The list-select codes follow the field order phone, email, URL, address, with 64 unused. The
     * Add, Edit and context-select groups below keep that same order.
     */
    int kEvent_PhoneListSelect = 62;
    int kEvent_EmailListSelect = 63;
    // placeholder for IM select
    int kEvent_URLListSelect = 65;
    int kEvent_AddressListSelect = 66;

    int kEvent_AddPhone = 67;
    int kEvent_AddEMail = 68;
    int kEvent_AddIM = 69;
    int kEvent_AddURL = 70;
    int kEvent_AddAddress = 71;

    /**
     * Each Edit code is its matching Add code plus 5. For example, kEvent_AddPhone is 67 and
     * kEvent_EditPhone is 72.
     */
    int kEvent_EditPhone = 72;
    int kEvent_EditEmail = 73;
    int kEvent_EditIM = 74;
    int kEvent_EditURL = 75;
    int kEvent_EditAddress = 76;
    int kEvent_CardWindowEditCategory = 77;

    // events sent from discard dialog
    int kEvent_CloseAndDontSave = 78;
    int kEvent_IgnoreUpdate = 79;
    int kEvent_AcceptUpdate = 80;

    int kEvent_PhoneContextSelect = 81;
    int kEvent_EmailContextSelect = 82;
    int kEvent_IMContextSelect = 83;
    int kEvent_URLContextSelect = 84;
    int kEvent_AddressContextSelect = 85;

    int kEvent_CancelImport = 90;
    int kEvent_HideImport = 91;
    int kEvent_SearchMore = 92;

    // used for debugging
    int kEvent_DebugUpdate = 500;
    int kEvent_DebugDump = 501;
}
