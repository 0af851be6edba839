package danger.system;

import danger.app.Event;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.io.Service;
import danger.ui.TextInputAlertWindow;
import danger.util.StringUtils;

/** Who the device signs in as, and whether the SIM and the service let it in. */
public class
Authentication
{
    /**
     * Asks the service link to sign in; byUser when the user asked for it, who is then asked for
     * the user name and password (textalert -9535) when one is missing or the last was refused.
     */
    public static void
    serviceLogin(boolean byUser)
    {
        sLoginRequested = true;
        sLoginByUser = byUser;
        if (byUser)
            prompter();     // the answer comes back to the app that asked
        if (byUser && (missingPassword() || StringUtils.isEmpty(Settings.getUserName())
                       || getAuthenticationError() > 0))
            askForSignIn(getAuthenticationError() > 0);
        else
            Service.login();
    }

    /** Shows the sign-in prompt in the calling app; refused adds why it is shown again. */
    static void
    askForSignIn(boolean refused)
    {
        askForSignIn(refused ? -9536 : 0, Settings.getUserName());
    }

    /** The same, with the string that says why (0 none) and the user name filled in. */
    static void
    askForSignIn(int why, String user)
    {
        TextInputAlertWindow w = ResourceDatabase.sSystemDB.getTextInputAlert(-9535, sPrompter);
        if (why != 0)
            w.setMessage(Strings.get(why));
        if (user != null)
            w.setTextField(1, user);
        w.show();
    }

    /**
     * The service answered a sign-in. A refusal of the user's own sign-in asks again; a sign-in
     * taken lets the privacy lock be set, and one made from registration ends it.
     */
    public static void
    serviceAnswered(boolean taken)
    {
        if (taken)
            Settings.setBooleanValue("allow_privacy_lock", true);
        if (sPrompter != null && sLoginByUser)
            sPrompter.sendEvent(new Event(sPrompter, taken ? kSignedIn : kRefused));
    }

    /** Receives the prompts' buttons and the link's answers, on the thread of the app that asked. */
    private static Listener
    prompter()
    {
        sPrompter = new Listener()
        {
            public boolean
            receiveEvent(Event e)
            {
                danger.app.IPCMessage m = e.argument instanceof danger.app.IPCMessage
                    ? (danger.app.IPCMessage)e.argument : null;
                switch (e.type)
                {
                    case kSignInEntered:
                    {
                        String user = TextInputAlertWindow.getTextFieldValue(m, 1);
                        String password = TextInputAlertWindow.getTextFieldValue(m, 2);
                        // a missing name or password is asked for again, saying which
                        if (StringUtils.isEmpty(user) || StringUtils.isEmpty(password))
                        {
                            askForSignIn(StringUtils.isEmpty(user) ? -9537 : -9538, user);
                            return true;
                        }
                        Settings.setUserName(user);
                        Settings.setPassword(password);
                        sLoginByUser = true;
                        Service.login();
                        return true;
                    }
                    case kRefused:
                        askForSignIn(true);
                        // in registration, a refused account is not kept: the device stays unregistered
                        if (SysApp.isInRegistration())
                        {
                            Settings.remove("USERNAME");
                            Settings.remove("PASSWORD");
                        }
                        return true;
                    case kSignedIn:
                        sLoginByUser = false;
                        if (SysApp.isInRegistration())
                        {
                            Settings.setBooleanValue(kRegistrationFinished, true);
                            SysApp.setInRegistration(false);
                            Registrar.showChooser();
                        }
                        return true;
                    case kPINEntered:
                        unlockSIM(TextInputAlertWindow.getTextFieldValue(m, 1), null);
                        return true;
                    case kPUKEntered:
                        unlockSIM(TextInputAlertWindow.getTextFieldValue(m, 1),
                                  TextInputAlertWindow.getTextFieldValue(m, 2));
                        return true;
                    case kUnlockAnswered:
                        // a wrong code asks again (e.what the SIM status it was given for)
                        if (e.argument != null)
                            askForSIMCode(e.what);
                        return true;
                }
                return false;
            }
        };
        return sPrompter;
    }

    /** Hands the code to the phone off the app's thread; its answer comes back as kUnlockAnswered. */
    private static void
    unlockSIM(final String code, final String newPin)
    {
        final Event answer = new Event(sPrompter, kUnlockAnswered, newPin == null ? 2 : 3);
        new Thread("SIM unlock")
        {
            public void
            run()
            {
                if (newPin == null)
                    Hardware.getPhoneInterface().unlock(code, answer);
                else
                    Hardware.getPhoneInterface().unlockPUK(code, newPin, answer);
            }
        }.start();
    }

    /**
     * Asks for the PIN (textalert -9530), or once the PIN is blocked for the PUK and a new PIN
     * (-9531); a SIM locked for good or missing is only told of (alert -9520). wrongFor is the
     * SIM status whose code was just refused, 0 for none.
     */
    static void
    askForSIMCode(int wrongFor)
    {
        int status = GSMSecurity.getSIMStatus();
        if (status == 1)
            return;
        if (status != 2 && status != 3)
        {
            danger.ui.AlertWindow a = ResourceDatabase.getSysAlert(-9520);
            a.setMessageFormatText(Strings.get(status == 17 ? -9525 : -9526));
            a.show();
            return;
        }
        TextInputAlertWindow w = ResourceDatabase.sSystemDB.getTextInputAlert(status == 2 ? -9530 : -9531, prompter());
        w.setGSMPINPUKMode(true);
        if (wrongFor == status)
            w.setMessage(Strings.get(status == 2 ? -9532 : -9533));
        w.show();
    }

    public static boolean isServiceAuthenticated() { return Service.isLoggedIn(); }

    /** Why the service refused the last sign-in, 0 when it did not. */
    public static int getAuthenticationError() { return Service.getAuthenticationError(); }

    /** The new account is set up: the device signs in with it, and starts in the launcher from now on. */
    public static void
    registrationFinished()
    {
        Settings.setBooleanValue(kRegistrationFinished, true);
        SysApp.setInRegistration(false);    // before registration leaves, so the launcher sees it left
        serviceLogin(false);
    }

    /** Whether the device has been through registration, or was given its account's name. */
    public static boolean
    isRegistrationFinished()
    {
        return Settings.getBooleanValue(kRegistrationFinished, false)
            || !StringUtils.isEmpty(Settings.getUserName());
    }

    /** True while no password is stored to sign in with. */
    public static boolean missingPassword() { return StringUtils.isEmpty(Settings.getPassword()); }

    /** Has the user unlock the SIM with its PIN, or its PUK; isSIMUnlocked() tells the outcome. */
    public static void
    simValidation()
    {
        askForSIMCode(0);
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
    private static Listener sPrompter;
    static final String kRegistrationFinished = "registration_finished";
    // the events of the prompts' buttons (set in system.rsrc) and of the answers
    private static final int kSignInEntered = 1;
    private static final int kPINEntered = 2;
    private static final int kPUKEntered = 3;
    private static final int kRefused = 4;
    private static final int kSignedIn = 5;
    private static final int kUnlockAnswered = 6;
}
