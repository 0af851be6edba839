/*
 * Passes SIM lock queries and changes straight to the Phone from Hardware.getPhoneInterface(), so
 * Hardware.installImpl must run first; getSIMStatus gives the codes Authentication uses to choose
 * PIN or PUK prompts.
 */
package danger.system;

/** The SIM's PIN lock, asked of the phone. */
public class
GSMSecurity
{
    /** 1 ready, 2 PIN requested, 3 PIN blocked, 17 PUK blocked, 20 no SIM (see Phone). */
    public static int getSIMStatus() { return Hardware.getPhoneInterface().getSIMStatus(); }

    public static boolean isPINEnabled() { return Hardware.getPhoneInterface().isPINEnabled(); }

    /**
     * Any refusal reaches the caller as PhoneException; nothing here catches or retries it.
     */
    public static void
    enableLock(boolean enable, String pin)
        throws PhoneException
    {
        Hardware.getPhoneInterface().enableLock(enable, pin);
    }

    public static void
    changePIN(String oldPin, String newPin)
        throws PhoneException
    {
        Hardware.getPhoneInterface().changePIN(oldPin, newPin);
    }

    public static void
    changePIN2(String oldPin, String newPin)
        throws PhoneException
    {
        Hardware.getPhoneInterface().changePIN2(oldPin, newPin);
    }

    /**
     * Blocks its caller and throws, whereas Authentication's unlock path answers through an event
     * on another thread.
     */
    public static void
    unlockPUK(String puk, String newPin)
        throws PhoneException
    {
        Hardware.getPhoneInterface().unlockPUK(puk, newPin);
    }

    public static void
    unlockPUK2(String puk2, String newPin2)
        throws PhoneException
    {
        Hardware.getPhoneInterface().unlockPUK2(puk2, newPin2);
    }
}
