package danger.system;

import danger.app.IPCMessage;

/** The boot configuration, handed over by Boot as one message. */
public class
Config
{
    public static void
    install(IPCMessage config)
    {
        sConfig = config;
    }

    public static String BOOT_APP() { return sConfig.findString("bootapp"); }

    public static boolean SIMULATOR() { return sConfig.findInt("simulator") != 0; }

    public static boolean NO_SERVICE_PANEL() { return sConfig.findInt("has_service_panel") == 0; }

    public static boolean DONT_PRELAUNCH() { return sConfig.findInt("dont_prelaunch") != 0; }

    private static IPCMessage sConfig;
}
