package danger.ui;

import danger.app.Bundle;
import danger.app.Registrar;

/** The windows on the device, for the diagnostics key. */
public class
WindowManager
{
    /** Prints each app's state and the one in front; verbose adds the bundle names. */
    public static void
    dumpWindowInfo(boolean verbose)
    {
        Bundle[] list = Bundle.getList();
        Bundle front = Registrar.currentBundle();
        System.err.println("Windows: front app " + (front == null ? "none" : front.getName()));
        for (int i = 0; verbose && i < list.length; i++)
            System.err.println("  " + list[i].getName() + (list[i] == front ? " (front)" : ""));
    }
}
