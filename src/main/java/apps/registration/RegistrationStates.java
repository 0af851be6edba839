package apps.registration;

/*
 *	These states correspond to the RegistrationPanel classes. They are
 *	used with the RegistrationWindow's setState method to transition
 * 	between states.
 */
interface RegistrationStates {
    /**
     * Each value from 0 to 14 has a case in RegistrationWindow.setState. A value without a case
     * leaves the current panel in place, so setState saves that panel and shows it again.
     */
    static final int kLocaleState             = 0;
    static final int kWelcomeState            = 1;
    static final int kFirstLastNameState      = 2;
    static final int kUsernameState           = 3;
    static final int kPasswordState           = 4;
    static final int kSecretQuestionState     = 5;
    static final int kTimezoneState           = 6;
    static final int kTermsOfServiceState     = 7;
    static final int kAcceptLicenseState      = 8;
    static final int kTransmittingState       = 9;
    static final int kSuggestUsernameState    = 10;
    static final int kSuccessState            = 11;
    static final int kSuccessMoreInfoState    = 12;
    static final int kUseExistingAccountState = 13;
    static final int kFailedState             = 14;
}
