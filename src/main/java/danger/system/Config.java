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

    /** The service's gateway, "host,ip,port,secure,redirector"; null when the device has none. */
    public static String DISPATCHER() { return sConfig.findString("dispatcher"); }

    public static boolean SIMULATOR() { return sConfig.findInt("simulator") != 0; }

    /** A build for the public: no test hooks. */
    public static boolean EXTERNAL() { return sConfig.findInt("external") != 0; }

    public static boolean NO_SERVICE_PANEL() { return sConfig.findInt("has_service_panel") == 0; }

    public static boolean DONT_PRELAUNCH() { return sConfig.findInt("dont_prelaunch") != 0; }

    /** A build whose users may not make ring tones of mail attachments. */
    public static boolean NO_RINGTONES_FROM_MAIL() { return sConfig.findInt("no_ringtones_from_mail") != 0; }

    /** Shows the debug items in the launcher's menu. */
    public static boolean SYSLOG_MENU_ENABLED() { return sConfig.findInt("syslog_menu") != 0; }

    public static boolean HIDE_GSM_BAND_PANEL() { return sConfig.findInt("hide_gsm_band_panel") != 0; }

    /** The name of this build; the packer marks the bundles of a simulator build "sim". */
    public static String
    BUILD_NAME()
    {
        String name = sConfig.findString("build_name");
        return name != null ? name : "sim";
    }

    /** The access point the network settings go back to; empty when the build names none. */
    public static String
    DEFAULT_APN()
    {
        String apn = sConfig.findString("default_apn");
        return apn != null ? apn : "";
    }

    private static IPCMessage sConfig;
}
