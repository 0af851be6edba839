/*
 * Integer resource IDs for the registration app, kept in one interface so that classes
 * implementing it, such as RegistrationWindow, can use the names unqualified. The first block
 * names strings, formats, alerts, menus and a screen. The second block names each wizard panel and
 * the child views inside it; RegistrationWindow and the panel classes pass these to getChildWithID
 * to find their views. The two blocks reuse the same numbers (19 is both kStr_Answer and
 * kFirstLastPanelFirstLabelID), so a value only has meaning together with the kind of lookup it is
 * passed to.
 */
package apps.registration;

public interface RegistrationResources {
    /**
     * This block is sorted by name, not by value, so the order shows nothing about which numbers
     * are taken. Before adding a constant, check its value against the whole block for duplicates.
     * ID_INVALID_LOGIN_ALERT at 124 is one above the highest kStr value, kStr_CustomerCare at 123.
     */
    public static final int ID_INVALID_LOGIN_ALERT   = 124;
    /**
     * The three kFmt values are 88, 89 and 90. They sit between kStr_GeneralProblem (85) and
     * kRoamingAlert (91) and are listed here in name order, which differs from their value order.
     */
    public static final int kFmt_UsernameTag         = 88;
    public static final int kFmt_WelcomeToCarrier    = 90;
    public static final int kFmt_YourUsernameIs      = 89;
    /**
     * The value 114 is also kFailurePanelNextButtonID in the panel block, so a search by number
     * alone finds both constants.
     */
    public static final int kMainWindowActionMenuID  = 114;
    public static final int kNoDSTAlert              = 121;
    /**
     * The value 47 is also used by kSecretQuestionPanelBannerImageID in the panel block.
     */
    public static final int kRegistrationScreenID    = 47;
    public static final int kRoamingAlert            = 91;
    /**
     * SecretQuestionPanel does not use this value to find its popup; it looks the popup up with
     * kSecretQuestionPanelQuestionMenuID (49) instead.
     */
    public static final int kSecretQuestionsMenuID   = 94;
    public static final int kStr_AcceptLicenseTag    = 55;
    public static final int kStr_Answer              = 19;
    public static final int kStr_Back                = 98;
    public static final int kStr_BackToRegistration  = 11;
    public static final int kStr_CancelButton        = 4;
    public static final int kStr_ConfirmLabel        = 2;
    public static final int kStr_Congratulations     = 20;
    public static final int kStr_CustomerCare        = 123;
    /**
     * The error messages kStr_GeneralFailure through kStr_GeneralProblem take the consecutive
     * values 79 to 85.
     */
    public static final int kStr_DeviceAlreadyRegistered = 80;
    public static final int kStr_Email               = 21;
    public static final int kStr_EmergencyPhone      = 17;
    public static final int kStr_Error               = 27;
    public static final int kStr_ErrorMessageFormat  = 28;
    public static final int kStr_ExitButton          = 7;
    public static final int kStr_First               = 12;
    public static final int kStr_FirstLastNameTag    = 122;
    public static final int kStr_GMTOffset           = 24;
    public static final int kStr_GeneralFailure      = 79;
    public static final int kStr_GeneralProblem      = 85;
    public static final int kStr_HaveExistingAccount = 10;
    public static final int kStr_IMAccount           = 25;
    public static final int kStr_IMPassword          = 26;
    public static final int kStr_Last                = 13;
    public static final int kStr_LocaleChangeWarning = 92;
	

    /**
     * The string IDs are spread between 2 and 123 with gaps, so an unused number must be found by
     * scanning the whole block.
     */
    public static final int kStr_LocaleWelcome       = 66;
    public static final int kStr_MSISDNAlreadyInUse  = 83;
    public static final int kStr_NewUser             = 9;
    public static final int kStr_Next                = 99;
    public static final int kStr_No                  = 33;
    public static final int kStr_OKButton            = 3;
    public static final int kStr_Password            = 15;
    public static final int kStr_PasswordLengthWrong = 65;
    public static final int kStr_PasswordMismatch    = 64;
    public static final int kStr_PasswordTag         = 51;
    public static final int kStr_Phone               = 29;
    public static final int kStr_Question            = 18;
    public static final int kStr_ReturningUser       = 8;
    public static final int kStr_SIMIDAlreadyExists  = 81;
    public static final int kStr_SIMIDInvalid        = 82;
    public static final int kStr_SecretQuestionTag   = 52; 
    /**
     * The five secret-question strings take the consecutive values 42 to 46, in the same order as
     * their suffixes 1 to 5.
     */
    public static final int kStr_SecretQuestion_1    = 42;
    public static final int kStr_SecretQuestion_2    = 43;
    public static final int kStr_SecretQuestion_3    = 44;
    public static final int kStr_SecretQuestion_4    = 45;
    public static final int kStr_SecretQuestion_5    = 46;
    public static final int kStr_ServiceProblem      = 84;
    public static final int kStr_Start               = 101;
    public static final int kStr_SuccessMoreInfoTag  = 59;
    public static final int kStr_SuccessTag          = 58;
    public static final int kStr_SuggestUsernameTag  = 50;
    public static final int kStr_Suggestions         = 100;
    public static final int kStr_TermsOfServiceTag   = 54;
    /**
     * kStr_TimeZone (95) and kStr_TimeZoneTag (96) are adjacent values, like the other
     * kStr/kStr...Tag pairs in 49 to 59.
     */
    public static final int kStr_TimeZone            = 95;
    public static final int kStr_TimeZoneTag         = 96;
    public static final int kStr_TransmittingSubTag  = 57;
    public static final int kStr_TransmittingTag     = 56;
    public static final int kStr_TryAgain            = 108;
    public static final int kStr_UseExistingAccountTag = 74;
    public static final int kStr_Username            = 14;
    /**
     * The username and password rule messages form one run, from kStr_UsernameToShort at 60
     * through kStr_PasswordLengthWrong at 65.
     */
    public static final int kStr_UsernameInvalidChar = 63;
    public static final int kStr_UsernameStartAlpha  = 62;
    public static final int kStr_UsernameToLong      = 61;
    public static final int kStr_UsernameToShort     = 60;
    public static final int kStr_ViewLicense         = 97;
    public static final int kStr_Welcome             = 93;
    public static final int kStr_WelcomeTag          = 49;
    public static final int kStr_Yes                 = 32;
    
    // kLocalePanelID
    public static final int kLocalPanelID                             = 1;
    /**
     * In the panel block, each panel's own ID comes first, followed by its children. The numbers
     * run without gaps from kLocalPanelID at 1 up to 120, so inserting a view in the middle of a
     * group means renumbering every later ID. The locale panel's children are 2 to 8.
     */
    public static final int kLocalePanelBannerImageID                 = 2;
    public static final int kLocalePanelWelcomeTextBoxID              = 3;
    public static final int kLocalePanelLocalesMenuID                 = 4;
    public static final int kLocalePanelLocaleChangeWarningTextBoxID  = 5;
    /**
     * Every panel group has one radio status view and one battery status view. None of the classes
     * here looks these up.
     */
    public static final int kLocalePanelRadioStatusViewID             = 6;
    public static final int kLocalePanelBatteryStatusViewID           = 7;
    public static final int kLocalePanelNextButtonID                  = 8;

    // kWelcomePanelID
    public static final int kWelcomePanelID                 = 9;
    /**
     * The welcome panel covers 9 to 16 and has both a Next and a Back button.
     */
    public static final int kWelcomePanelBannerImageID      = 10;
    public static final int kWelcomePanelWelcomeTextBoxID   = 11;
    public static final int kWelcomePanelIntroTextBoxID     = 12;
    public static final int kWelcomePanelRadioStatusViewID  = 13;
    public static final int kWelcomePanelBatteryStatusViewID = 14;
    public static final int kWelcomePanelNextButtonID       = 15;
    public static final int kWelcomePanelBackButtonID       = 16;

    // kFirstLastPanelID
    public static final int kFirstLastPanelID                 = 17;
    /**
     * The first/last-name panel covers 17 to 26, with a label and text field pair for each name.
     */
    public static final int kFirstLastPanelBannerImageID      = 18;
    public static final int kFirstLastPanelFirstLabelID       = 19;
    public static final int kFirstLastPanelFirstTextFieldID   = 20;
    public static final int kFirstLastPanelLastLabelID        = 21;
    public static final int kFirstLastPanelLastTextFieldID    = 22;
    public static final int kFirstLastPanelRadioStatusViewID  = 23;
    public static final int kFirstLastPanelBatteryStatusViewID = 24;
    public static final int kFirstLastPanelNextButtonID       = 25;
    public static final int kFirstLastPanelBackButtonID       = 26;

    // kUsernamePanelID
    public static final int kUsernamePanelID                  = 27;
    /**
     * The username panel covers 27 to 35. It has a single text field and a text box.
     */
    public static final int kUsernamePanelBannerImageID       = 28;
    public static final int kUsernamePanelUsernameLabelID     = 29;
    public static final int kUsernamePanelUsernameTextFieldID = 30;
    public static final int kUsernamePanelTextBoxID           = 31;
    public static final int kUsernamePanelRadioStatusViewID   = 32;
    public static final int kUsernamePanelBatteryStatusViewID = 33;
    public static final int kUsernamePanelNextButtonID        = 34;
    public static final int kUsernamePanelBackButtonID        = 35;

    // kPasswordPanelID
    public static final int kPasswordPanelID                  = 36;
    /**
     * The password panel covers 36 to 45, with paired label and text field IDs for the password
     * and its confirmation.
     */
    public static final int kPasswordPanelBannerImageID       = 37;
    public static final int kPasswordPanelPasswordLabelID     = 38;
    public static final int kPasswordPanelPasswordTextFieldID = 39;
    public static final int kPasswordPanelConfirmLabelID      = 40;
    public static final int kPasswordPanelConfirmTextFieldID  = 41;
    public static final int kPasswordPanelRadioStatusViewID   = 42;
    public static final int kPasswordPanelBatteryStatusViewID = 43;
    public static final int kPasswordPanelNextButtonID        = 44;
    public static final int kPasswordPanelBackButtonID        = 45;

    // kSecretQuestionPanelID
    public static final int kSecretQuestionPanelID                = 46;
    public static final int kSecretQuestionPanelBannerImageID     = 47;
    public static final int kSecretQuestionPanelQuestionLabelID   = 48;
    /**
     * SecretQuestionPanel.onDecoded looks up 49, 51 and 54 (question menu, answer field, Next
     * button). The labels, banner and status views are not looked up by the classes here.
     */
    public static final int kSecretQuestionPanelQuestionMenuID    = 49;
    public static final int kSecretQuestionPanelAnswerLabelID     = 50;
    public static final int kSecretQuestionPanelAnswerTextFieldID = 51;
    public static final int kSecretQuestionPanelRadioStatusViewID = 52;
    public static final int kSecretQuestionPanelBatteryStatusViewID = 53;
    public static final int kSecretQuestionPanelNextButtonID      = 54;
    public static final int kSecretQuestionPanelBackButtonID      = 55;

    //kTimezonePanelID
    public static final int kTimeZonePanelID                  = 56;
    /**
     * The time zone panel covers 56 to 63. Its selector is a menu, not a text field.
     */
    public static final int kTimeZonePanelBannerImageID       = 57;
    public static final int kTimeZonePanelTimeZoneLabelID     = 58;
    public static final int kTimeZonePanelTimeZoneMenuID      = 59;
    public static final int kTimeZonePanelRadioStatusViewID   = 60;
    public static final int kTimeZonePanelBatteryStatusViewID = 61;
    public static final int kTimeZonePanelNextButtonID        = 62;
    public static final int kTimeZonePanelBackButtonID        = 63;

    // kTermsOfServicePanelID
    public static final int kTermsOfServicePanelID                = 64;
    public static final int kTermsOfServicePanelBannerImageID     = 65;
    public static final int kTermsOfServicePanelIntroTextBoxID    = 66;
    public static final int kTermsOfServicePanelRadioStatusViewID = 67;
    public static final int kTermsOfServicePanelBatteryStatusViewID = 68;
    public static final int kTermsOfServicePanelNextButtonID      = 69;
    /**
     * The terms-of-service panel has an extra view-license button at 70, placed between Next (69)
     * and Back (71). TermsOfServicePanel itself looks up only 69.
     */
    public static final int kTermsOfServicePanelViewLicenseButtonID = 70;
    public static final int kTermsOfServicePanelBackButtonID      = 71;

    // kAcceptLicensePanelID
    public static final int kAcceptLicensePanelID                 = 72;
    /**
     * The accept-license panel covers 72 to 78, with only a text box between its banner and status
     * views.
     */
    public static final int kAcceptLicensePanelBannerImageID      = 73;
    public static final int kAcceptLicensePanelIntroTextBoxID     = 74;
    public static final int kAcceptLicensePanelRadioStatusViewID  = 75;
    public static final int kAcceptLicensePanelBatteryStatusViewID = 76;
    public static final int kAcceptLicensePanelNextButtonID       = 77;
    public static final int kAcceptLicensePanelBackButtonID       = 78;

    // kTransmittingPanelID
    public static final int kTransmittingPanelID                  = 79;
    public static final int kTransmittingPanelBannerImageID       = 80;
    public static final int kTransmittingPanelIntroTextID         = 81;
    /**
     * The transmitting panel covers 79 to 85, with a progress bar and a sub-tag. It is the only
     * panel group with neither a Next nor a Back button ID.
     */
    public static final int kTransmittingPanelProgressBarID       = 82;
    public static final int kTransmittingPanelSubTagID            = 83;
    public static final int kTransmittingPanelRadioStatusViewID   = 84; 
    public static final int kTransmittingPanelBatteryStatusViewID = 85; 

    // kSuggestUsernamePanelID
    public static final int kSuggestUsernamePanelID                = 86;
    public static final int kSuggestUsernamePanelBannerImageID     = 87;
    public static final int kSuggestUsernamePanelSuggestionsLabelID = 88;
    /**
     * SuggestUsernamePanel looks up 89, 91 and 94 (suggestions menu, username field, Next). This
     * group has no Back button ID.
     */
    public static final int kSuggestUsernamePanelSuggestionsMenuID = 89;
    public static final int kSuggestUsernamePanelUsernameLabelID   = 90;
    public static final int kSuggestUsernamePanelUsernameTextFieldID = 91;
    public static final int kSuggestUsernamePanelRadioStatusViewID = 92;
    public static final int kSuggestUsernamePanelBatteryStatusViewID = 93;
    public static final int kSuggestUsernamePanelNextButtonID      = 94;

    // kSuccessPanelID
    public static final int kSuccessPanelID                  = 95;
    /**
     * SuccessPanel looks up only its Next button, 101, and moves focus there on restore. This
     * group has no Back button.
     */
    public static final int kSuccessPanelBannerImageID       = 96;
    public static final int kSuccessPanelCongratulationsTextBoxID = 97;
    public static final int kSuccessPanelTextBoxID           = 98;
    public static final int kSuccessPanelRadioStatusViewID   = 99;
    public static final int kSuccessPanelBatteryStatusViewID = 100;
    public static final int kSuccessPanelNextButtonID        = 101;

    // kSuccessMoreInfoPanelID
    public static final int kSuccessMoreInfoPanelID                = 102;
    /**
     * SuccessMoreInfoPanel looks up only 107 (Next). Its Back button ID, 108, is present even
     * though the panel reaches the previous state through showPreviousPanel.
     */
    public static final int kSuccessMoreInfoPanelBannerImageID     = 103;
    public static final int kSuccessMoreInfoPanelTextBoxID         = 104;
    public static final int kSuccessMoreInfoPanelRadioStatusViewID = 105;
    public static final int kSuccessMoreInfoPanelBatteryStatusViewID = 106;
    public static final int kSuccessMoreInfoPanelNextButtonID      = 107;
    public static final int kSuccessMoreInfoPanelBackButtonID      = 108;

    //kFailurePanelID
    public static final int kFailurePanelID                  = 109;
    /**
     * The failure panel covers 109 to 114 and has no Back button. Its Next ID, 114, repeats the
     * value of kMainWindowActionMenuID.
     */
    public static final int kFailurePanelBannerImageID       = 110;
    public static final int kFailurePanelTextBoxID           = 111;
    public static final int kFailurePanelRadioStatusViewID   = 112;
    public static final int kFailurePanelBatteryStatusViewID = 113;
    public static final int kFailurePanelNextButtonID        = 114;

    // kUseExistingAccountPanelID
    public static final int kUseExistingAccountPanelID                = 115;
    /**
     * The use-existing-account panel closes the panel block; 120 is the highest ID in it.
     */
    public static final int kUseExistingAccountPanelBannerImageID     = 116;
    public static final int kUseExistingAccountPanelTextBoxID         = 117;
    public static final int kUseExistingAccountPanelRadioStatusViewID = 118;
    public static final int kUseExistingAccountPanelBatteryStatusViewID = 119;
    public static final int kUseExistingAccountPanelNextButtonID      = 120;
}
