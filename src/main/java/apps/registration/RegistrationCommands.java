package apps.registration;

/**
 * Event codes, result codes and limits used by the registration panels and application.
 */
public interface RegistrationCommands
{

	// Events communicated between panels and the application

	public static final int kCmd_GoToEmergencyPhone = 1000;		// emergency phone
	public static final int kCmd_GoToSupport = 1001; 			// support
	public static final int kCmd_ReturningUser = 1002; 			// press on the "I've registered before" button.  go to the next panel
	public static final int kCmd_NewUser = 1003; 				// press on the "i've never registered before" button
	public static final int kCmd_ShowPreviousPanel = 1004; 		// press on the 'Back <<' button
	public static final int kCmd_ShowNextPanel = 1005; 			// press on the 'Next >>' button
	public static final int kCmd_ViewLicense = 1011; 			// view the license
	
	public static final int kCmd_ReturnToRegistration = 2000; 		// returns to registration window from the phone app
	public static final int kCmd_FinishRegistration = 2001; 		// finish registration
	public static final int kCmd_FinishWithRoamingCheck = 2002; 	// finish registration, but warn about roaming charges.
	public static final int kCmd_CreateAccount = 2003; 				// create an account using a CreateAccountInfo object
	public static final int kCmd_TextFieldContentsChanged = 2004; 	// text field contents have changed (for enabling/disabling buttons)
	
	/**
	 * Sent by RegistrationApp.run with the result code in event.what.
	 */
	public static final int kCreateAccountResult = 3000;		// response to the create account


	// CreateAccountResult Error Codes

	public static final int kSuccess = 1;						// registration successful
	/**
	 * Positive like kSuccess. handleCreateAccountResult saves the same settings for it, then goes
	 * to a different state.
	 */
	public static final int kUserHasAccount = 100;				// user has account information, but tried to add more

	// Account creation error codes
	public static final int UNKNOWN_ERROR = -1;					// Error unspecified.
	public static final int kUsernameExists = -2;				// Username exists. Try a new one.
	public static final int kDeviceAlreadyRegistered = -3;		// The device has been registered before.
	public static final int kSIMIDAlreadyExists = -4;			// The SIM id already exists
	public static final int kSIMIDInvalid = -5;					// The SIM ID is invalid.
	public static final int kUsernameReserved = -6;				// Username exists and is reserved. Try one of the returned usernames.
	public static final int kMSISDNAlreadyInUse = -7;			// The MSISDN is already in use.

	// Registration error codes -- client errors
	public static final int kNoServiceExceptionFailure = -100;
	/**
	 * Client codes, like kNoServiceExceptionFailure above, are chosen in RegistrationApp.run from
	 * the caught exception, not returned by the service.
	 */
	public static final int kIOExceptionFailure = -101;
	public static final int kGeneralExceptionFailure = -102;
	public static final int kCreationTimedOutFailure = -103;
	
	// Form validation return codes
	public static final int kValidField = 1;					// The form is formatted OK.
	/**
	 * Validation codes (-1001 and below) do not overlap server (-1 to -7) or client (-100 to -103)
	 * codes, which share one int in handleCreateAccountResult and FailurePanel. kValidField equals
	 * kSuccess.
	 */
	public static final int kUsernameToShort = -1001;			// Username < 2 chars
	public static final int kUsernameToLong = -1002;			// Username > 32 chars
	public static final int kUsernameStartAlpha = -1003;		// Username doesn't start with a letter
	public static final int kUsernameInvalidChar = -1004;		// Username contains an invalid character
	public static final int kPasswordMismatch = -1005;			// Password and SecondPassword don't match
	public static final int kPasswordLengthWrong = -1006;		// Password < 4 or > 15 chars

	// Maximum and minimum lengths for the password

	public static final int kMaxPasswordLength = 15;
	/**
	 * validatePassword accepts 4 to 15 characters inclusive. PasswordFilter also hard-codes the
	 * 15.
	 */
	public static final int kMinPasswordLength = 4;
}
