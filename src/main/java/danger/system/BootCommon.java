package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Registrar;

/** The last step of the boot: starts the apps and shows the launcher, or registration. */
public class
BootCommon
{
    public static void
    run()
    {
        // the key repeat the user chose in the launcher's Keyboard module
        Hardware.setKeyRepeatDelay(Preferences.getIntValue("KDLY", 2));
        Hardware.setKeyRepeatRate(Preferences.getIntValue("KRAT", 10));
        // deep sleep as the launcher's Battery & Display module left it
        danger.sleep.Sleep.setDeepSleepEnabled(Preferences.getBooleanValue("DSEN", true));
        danger.sleep.Sleep.setDeepSleepInitialTimeout(Preferences.getIntValue("DSDL", 600));

        // the backlight and the key guard follow the idle time
        SysApp.startIdleWatch();

        // the link to the service, when the boot names one
        danger.io.Service.start();

        Bundle[] bundles = Bundle.getList();
        if (!Config.DONT_PRELAUNCH())
            for (int i = 0; i < bundles.length; i++)
                if (bundles[i].getClassName() != null)
                    Application.launchApp(bundles[i]);

        // a device not yet registered starts in registration, which leaves for the launcher
        Bundle launcher = Bundle.findByName("apps.launcher");
        Bundle registration = Registrar.getRegistrationBundle();
        if (registration != null && !Authentication.isRegistrationFinished())
            Registrar.bringToForeground(registration);
        else if (launcher != null)
            Registrar.bringToForeground(launcher);
        // a device under the privacy lock starts locked, over the launcher once it shows
        if (launcher != null && Registrar.currentBundle() == launcher && Security.isSecurityEnabled())
            launcher.sysSendEvent(new danger.app.Event(new danger.app.Listener()
            {
                public boolean
                receiveEvent(danger.app.Event e)
                {
                    SysApp.enterKeyGuardMode();
                    return true;
                }
            }, 0));
    }
}
