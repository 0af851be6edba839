package danger.system;

import danger.io.Service;
import danger.util.StringUtils;

/** Who the device signs in as, and whether the SIM and the service let it in. */
public class
Authentication
{
    /** Asks the service link to sign in; byUser when the user asked for it. */
    public static void
    serviceLogin(boolean byUser)
    {
        sLoginRequested = true;
        sLoginByUser = byUser;
        Service.login();
    }

    public static boolean isServiceAuthenticated() { return Service.isLoggedIn(); }

    /** Why the service refused the last sign-in, 0 when it did not. */
    public static int getAuthenticationError() { return Service.getAuthenticationError(); }

    /** The new account is set up: the device signs in with it. */
    public static void
    registrationFinished()
    {
        serviceLogin(false);
    }

    /** True while no password is stored to sign in with. */
    public static boolean missingPassword() { return StringUtils.isEmpty(Settings.getPassword()); }

    /**
     * Has the user unlock the SIM; isSIMUnlocked() tells the outcome. The PIN prompt is one of
     * the system's windows that are not written yet, so this asks nothing for now.
     */
    public static void
    simValidation()
    {
    }

    public static boolean isSIMUnlocked() { return GSMSecurity.getSIMStatus() == 1; }

    /** Why the SIM keeps the phone from service: 0 none, else the SIM status (2 PIN, 3 blocked, 17 PUK blocked, 20 none). */
    public static int
    getSIMError()
    {
        int status = GSMSecurity.getSIMStatus();
        return status == 1 ? 0 : status;
    }

    /** The SIM's id, or null when it cannot be read. */
    public static String
    getSIMID()
    {
        try
        {
            return Hardware.getPhoneInterface().getSIMID();
        }
        catch (PhoneException e)
        {
            return null;
        }
    }

    static boolean sLoginRequested;
    static boolean sLoginByUser;
}
