package danger.system;

import danger.app.ResourceDatabase;
import danger.ui.AlertWindow;

/** Tells the user why a call cannot go out (alert -9520). */
public class
NoServiceErrorHandler
{
    /**
     * error: 1 no link to the radio, 2 not registered, 9 emergency calls only, or a SIM status
     * from Authentication.getSIMError (2 PIN, 3 blocked, 17 PUK blocked, 20 none).
     */
    public static synchronized void
    AlertHandleError(int error)
    {
        int reason;
        switch (error)
        {
        case 1: reason = -9521; break;
        case 3: reason = -9524; break;
        case 9: reason = -9527; break;
        case 17: reason = -9525; break;
        case 20: reason = -9526; break;
        default: reason = -9522; break;
        }
        AlertWindow a = ResourceDatabase.getSysAlert(-9520);
        a.setMessageFormatText(Strings.get(reason));
        if (sTitle != null)
            a.setTitle(sTitle);
        a.show();
    }

    /** The same alert under the name of the app that met the error; keepAlive is its caller's. */
    public static synchronized void
    AlertHandleError(int error, String appName, boolean keepAlive)
    {
        sTitle = appName;
        AlertHandleError(error);
        sTitle = null;
    }


    /** The same alert for an error met while the user did not ask for anything (a link dropped). */
    public static void priority2AlertHandleError(int error) { AlertHandleError(error); }
    private static String sTitle;
}
