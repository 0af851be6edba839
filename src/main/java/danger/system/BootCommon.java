package danger.system;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.Registrar;

/** The last step of the boot: starts the apps and shows the launcher. */
public class
BootCommon
{
    public static void
    run()
    {
        Bundle[] bundles = Bundle.getList();
        if (!Config.DONT_PRELAUNCH())
            for (int i = 0; i < bundles.length; i++)
                if (bundles[i].getClassName() != null)
                    Application.launchApp(bundles[i]);

        Bundle launcher = Bundle.findByName("apps.launcher");
        if (launcher != null)
            Registrar.bringToForeground(launcher);
    }
}
