/*
 * An interface that holds only int constants: resource IDs, field and menu item IDs, and keys into
 * the app's strings. A class that implements it, as PrefsWindow does, can use the names without
 * qualification. PrefsWindow passes kStr_ values to Contacts.GetAppString. All the values are
 * compile-time constants, so classes that use them hold the numbers themselves and must be
 * recompiled when a value changes.
 */
package apps.contacts;

/**
 * It declares no methods, so implementing it brings in nothing but these names.
 */
public interface Resources
{
    static final int ID_PhoneIcon		= 1;
    static final int ID_DottedLineBitmap = 2;

    /**
     * Field and label IDs share one sequence from 2 to 9, with the kLabel_ entries mixed in
     * between the kField_ ones, so each number is used once within this group.
     */
    static final int kField_Labels		    = 2;
    static final int kField_StreetAddress      = 3;
    static final int kField_City               = 4;
    static final int kLabel_City               = 5;
    static final int kField_State              = 6;
    static final int kField_Zip                = 7;
    static final int kLabel_Country            = 8;
    static final int kField_Country            = 9;

    /**
     * kID_DuplicateReadOnlyItem reuses 1, the value of kEditDivider, so one switch cannot have
     * cases for both; Java rejects duplicate case labels.
     */
    static final int kEditDivider                 = 1;
    static final int kID_DuplicateContactItem     = 2;
    static final int kID_DiscardContactItem       = 3;
    static final int kID_CancelEditItem           = 4;
    static final int kID_DuplicateReadOnlyItem    = 1;

    /**
     * These sort IDs also run 1 to 4, overlapping the group above, so code receiving an ID has to
     * know which menu it came from to tell them apart.
     */
    static final int kID_SortLastAZItem           = 1;
    static final int kID_SortLastZAItem           = 2;
    static final int kID_SortFirstAZItem          = 3;
    static final int kID_SortFirstZAItem          = 4;


    /**
     * The keys are listed by name, not by number, and the values in this block lie between 3 and
     * 114. Checking whether a number is free means searching the whole interface. PrefsWindow uses
     * kStr_PrefsTitle, kStr_Contacts, kStr_Label and kStr_Labels from this block.
     */
    static final int kStr_All                     = 11;
    static final int kStr_AtoZ                    = 68;
    static final int kStr_BornLabel               = 24;
    static final int kStr_Call                    = 75;
    static final int kStr_CallNumber              = 74;
    static final int kStr_CancelingStatus		= 111;
    static final int kStr_CategoriesMenuItem      = 16;
    static final int kStr_CategoryLabel           = 29;
    static final int kStr_CityLabel               = 40;
    static final int kStr_CompanyLabel            = 49;
    static final int kStr_ContactSubmenuTitle     = 20;
    static final int kStr_Contacts                = 90;
    static final int kStr_CountryLabel            = 43;
    static final int kStr_CustomRingTitle         = 56;
    static final int kStr_Default                 = 5;
    static final int kStr_DefaultContactTitle     = 4;
    static final int kStr_DefaultTitle            = 3;
    static final int kStr_DiscardContact          = 7;
    static final int kStr_DontSave                = 73;
    static final int kStr_DuplicateContact        = 13;
    static final int kStr_EMail                   = 33;
    static final int kStr_EditIdentity            = 26;
    static final int kStr_EditPersonalInfo        = 28;
    static final int kStr_EmailTitle              = 59;
    static final int kStr_EmptyTrash              = 15;
    static final int kStr_FirstLabel              = 45;
    static final int kStr_FirstName               = 65;
    static final int kStr_Goto                    = 80;
    static final int kStr_GotoAddress             = 83;
    static final int kStr_GotoURL                 = 81;
    static final int kStr_IDLabel                 = 23;
    static final int kStr_IM                      = 34;
    static final int kStr_IMTitle                 = 60;
    static final int kStr_Identity                = 25;
    static final int kStr_ImportNContactsImported = 114;
    static final int kStr_ImportNoContactsFound         = 112;
    static final int kStr_ImportNoContactsImported        = 113;
    static final int kStr_ImportSIMContactsTitle        = 108;
    static final int kStr_ImportTitle             = 109;
    static final int kStr_ImportingStatus               = 110;
    static final int kStr_InLabel                 = 22;
    static final int kStr_JobTitleLabel           = 50;
    static final int kStr_Label                   = 91;
    static final int kStr_Labels                  = 92;
    static final int kStr_LabelLabel              = 38;
    static final int kStr_LabelsMenuItem          = 17;
    static final int kStr_LastLabel               = 47;
    static final int kStr_LastName                = 66;
    static final int kStr_MailTo                  = 78;
    static final int kStr_MailingAddress          = 36;
    static final int kStr_MatchTo                 = 9;
    static final int kStr_MatchingLabel           = 21;
    static final int kStr_MiddleLabel             = 46;
    static final int kStr_ModuleCategories        = 85;
    static final int kStr_ModuleLabels            = 86;
    static final int kStr_MyContactInfo           = 10;
    static final int kStr_NA                      = 62;
    static final int kStr_NewContact              = 6;
    static final int kStr_NickLabel               = 48;
    static final int kStr_Notes                   = 30;
    static final int kStr_PersonalInfo            = 27;
    static final int kStr_Phone                   = 31;
    static final int kStr_PhoneLabel              = 37;
    static final int kStr_PhoneTitle              = 58;
    static final int kStr_PrefsListLabel          = 87;
    static final int kStr_PrefsTitle              = 84;
    static final int kStr_QuotedNickname          = 57;
    static final int kStr_RetrieveContact         = 14;
    static final int kStr_SMS                     = 76;
    static final int kStr_SendMail                = 79;
    static final int kStr_SendSMS                 = 77;
    static final int kStr_ServiceLabel            = 53;
    static final int kStr_SettingsSubmenuTitle    = 19;
    static final int kStr_SortBy                  = 8;
    static final int kStr_SortByLabel             = 64;
    static final int kStr_SortOrderLabel          = 67;
    static final int kStr_SortWindowTitle         = 63;
    static final int kStr_StateLabel              = 41;
    static final int kStr_StreetLabel             = 39;
    static final int kStr_TagLineLabel            = 52;
    static final int kStr_Trash                   = 12;
    static final int kStr_URLLabel                = 55;
    static final int kStr_Unfiled                 = 93;
    static final int kStr_Unlabeled               = 94;
    static final int kStr_UserIDLabel             = 51;
    static final int kStr_ViewSubmenuTitle        = 18;
    static final int kStr_Web                     = 35;
    static final int kStr_WebTitle                = 61;
    static final int kStr_ZipLabel                = 42;

    /**
     * A further group of keys, declared apart from the sorted list above, and so also to be
     * searched when choosing a new number.
     */
    static final int kStr_AddressMarker           = 44;
    static final int kStr_AddressLabel            = 54;
    static final int kStr_AddressFormat           = 95;
    static final int kStr_AddressFormatNoZip      = 96;
    static final int kStr_AddressFormatNoState    = 97;
    static final int kStr_Lookup                  = 82;
    static final int kStr_MatchProgressLabel      = 125;

    static final int kStr_Add                     = 32;

    /**
     * The title, message and button text for emptying the trash use the consecutive keys 98 to
     * 100.
     */
    static final int kStr_WarnEmptyTrashMessage   = 99;
    static final int kStr_WarnEmptyTrashTitle     = 98;
    static final int kStr_WarnEmptyTrashButtonTitle = 100;

    static final int kStr_CancelNewContact        = 115;

    /**
     * The limit strings use the consecutive keys 101 to 107, one title followed by messages and
     * action names.
     */
    static final int kStr_LimitTitle              = 101;
    static final int kStr_ReachedLimitMessage     = 102;
    static final int kStr_ExceededLimitMessage    = 103;
    static final int kStr_LimitActionCreate       = 104;
    static final int kStr_LimitActionImport       = 105;
    static final int kStr_LimitDiscardMessage     = 106;
    static final int kStr_LimitEmptyTrashMessage  = 107;

    /**
     * OpenCategoryEditor passes these to Contacts.GetAppString for the editor's singular and
     * plural titles, and reuses the singular one in the header.
     */
    static final int kStr_Category                = 88;
    static final int kStr_Categories              = 89;

    /**
     * Title and message keys 71 and 72 for the incomplete contact case.
     */
    static final int kStr_IncompleteContactTitle  = 71;
    static final int kStr_IncompleteContactMessage = 72;

    /**
     * Keys 69 and 70; kStr_ZtoA pairs with kStr_AtoZ (68) in the main list.
     */
    static final int kStr_SortMessage             = 70;
    static final int kStr_ZtoA                    = 69;


    /**
     * Both button IDs are 1.
     */
    static final int kAddressDiscardButton        = 1;
    static final int kContactsEmptyTrashButton    = 1;

    /**
     * kRsrc_ values 116 to 120 and 126 to 127, declared in neither name nor number order.
     */
    static final int kRsrc_NoEntries              = 118;
    static final int kRsrc_MatchLabel             = 119;
    static final int kRsrc_PleaseWait             = 117;
    static final int kRsrc_PhoneBookTitle         = 116;
    static final int kRsrc_Telphone_Small_Icon    = 120;
    static final int kRsrc_CardWindowMenu		    = 126;
    static final int kRsrc_CardWindowReadOnlyMenu		    = 127;

    /**
     * Editor and alert IDs run 121 to 124, filling the gap between the kRsrc_ values above.
     */
    static final int kStreetAddressEditor		= 121;
    static final int kContactsEmptyTrashAlert 		= 122;
    static final int kContactLimitAlert 			= 123;
    static final int kContactIncompleteAlert		= 124;
    static final int kRsrc_SortMenu = 125;
}
