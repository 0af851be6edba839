/*
 * Boots the simulator. main merges a sysinfo properties file into the system properties, then uses
 * the resulting options to install simulated settings, config, hardware, screen, codecs,
 * application, crypto, socket, OBEX and audio implementations in a fixed order. Bundle resources
 * come from color-space specific data inside the jar or, if that is absent, from a bundles file
 * that findBundles finds in the current or parent directory. Once everything is installed, main
 * starts the clock thread, posts two network status events and passes control to BootCommon.run.
 */
package danger;

import danger.app.Application;
import danger.app.Bundle;
import danger.app.DataStore;
import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;
import danger.app.SimAppImpl;
import danger.app.SimHeap;
import danger.app.SimLoader;
import danger.audio.AudioManager;
import danger.audio.SimAudioManagerImpl;
import danger.crypto.CryptoFactory;
import danger.crypto.SimCryptoFactory;
import danger.io.FileReader;
import danger.io.SimFileReaderImpl;
import danger.io.SimSocketFactory;
import danger.io.Socket;
import danger.io.SocketImpl;
import danger.system.BootCommon;
import danger.system.Config;
import danger.system.Hardware;
import danger.system.NetworkStatus;
import danger.system.ObexPort;
import danger.system.Settings;
import danger.system.SimHardwareImpl;
import danger.system.SimObexPortImpl;
import danger.system.SimSettingsImpl;
import danger.system.SysApp;
import danger.ui.ImageCodec;
import danger.ui.Screen;
import danger.ui.SimJPEGCodecImpl;
import danger.ui.SimPNGCodecImpl;
import danger.ui.SimScreen;
import danger.util.DEBUG;
import danger.util.SimUtilFactory;
import danger.util.UtilFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class
Boot
{
    /**
     * Looks in whichdir for an entry named exactly bundles_gray or bundles_color, chosen by the
     * color space property, and feeds its bytes to SimLoader.loadBundleData. Returns true only
     * when that entry was read and loaded without an exception, and false when whichdir is not a
     * directory.
     */
    static boolean
    findBundles(String whichdir)
    {
        String colorResourceFile
            = System.getProperty("com.danger.screen.color_space", "gray4");

        String resources;

        // Any color space starting with gray4, including the default, selects the gray bundles;
        // every other value, such as color16, selects the color ones.
        if (colorResourceFile.startsWith("gray4"))
            resources = "bundles_gray";
        else
            resources = "bundles_color";

        DEBUG.p(new StringBuffer("color space ").append(colorResourceFile)
                                .append("; resource file ").append(resources)
                                .toString());

        File directory = new File(whichdir);
        if (!directory.isDirectory())
        {
            return false;
        }

        String [] filelist = directory.list();
        boolean found = false;
        for (int i = 0; i < filelist.length; i++)
        {
            if (filelist[i].equals(resources))
            {
                // An exception anywhere in this block is printed and leaves found unchanged; fis
                // is closed only after it has been fully read.
                try
                {
                    File f = new File(directory, filelist[i]);
                    FileInputStream fis = new FileInputStream(f);

                    byte[] bundleBytes = SimLoader.getStreamBytes(fis);
                    fis.close();

                    SimLoader.loadBundleData(bundleBytes);
                    found = true;
                }

                catch (Exception e)
                {
                    System.err.println(
                        new StringBuffer("FindBundles: ").append(e).toString());
                    e.printStackTrace();
                }
            }
        }

        return found;
    }

    /**
     * Reads the whole stream, closes it and loads the bytes as bundle data. Returns false only
     * when an exception escapes, so an empty stream still yields true with nothing loaded.
     */
    static boolean
    loadBundlesFromStream(InputStream is)
    {
        try
        {
            byte[] bundleBytes = SimLoader.getStreamBytes(is);
            is.close();
    
            SimLoader.loadBundleData(bundleBytes);
            return true;
        }

        catch (Exception e)
        {
            System.err.println(new StringBuffer("LoadBundlesFromStream: ")
                               .append(e).toString());
            e.printStackTrace();
            return false;
        }
    }

    public static void
    main (String[] argv)
    {
        /* Load the sysinfo file */
        Properties props = new Properties(System.getProperties());
        FileInputStream fis = null;
        try{
            fis = new FileInputStream(sSysInfoFileName);
            props.load(fis);
        }catch(java.io.IOException e){
            System.err.println(
                new StringBuffer(
                    "*** Your sysinfo properties file did NOT load: ")
                .append(e.toString()).toString());
        }finally{
            if (fis != null)
            {
                try{
                    fis.close();
                }catch(IOException e){
                }
            }
        }
        // With props installed as the system properties, every later System.getProperty call sees
        // the sysinfo values.
        System.setProperties(props);

        boolean disable_network = false;
        // Read after the sysinfo file is installed, so the username and the network switch can
        // come from that file or from the command line.
        String username = System.getProperty("com.danger.username", null);
        String disabled = System.getProperty("com.danger.network.disable",
                                             "false");

        if ("true".equals(disabled))
        {
            disable_network = true;
        }

        try
        {
            // If the service reader class cannot be loaded, for any Throwable including linkage
            // errors, networking is turned off.
            Class.forName("danger.io.ServiceReaderThread");
        }

        catch (Throwable e)
        {
            /* Disable networking if the service reader class isn't available */
            disable_network = true;
        }

        /* Set the file encoding system property to UTF-8 */
        Properties sysProps = System.getProperties();
        sysProps.put("file.encoding", "UTF8");
        System.setProperties(sysProps);

        // A non-numeric zoom value throws NumberFormatException and ends main here.
        SimScreen.sZoomFactor
            = Integer.parseInt(System.getProperty("com.danger.screen.zoom",
                                                  "1"));

        /* Create, install and initialize the settings implementation */

        SimSettingsImpl settingsImpl = new SimSettingsImpl();
        // The implementation is installed and initialized before Settings.restore and before any
        // Settings value is read or written below.
        Settings.installImpl(settingsImpl);
        settingsImpl.initialize();

        Settings.restore();

        InputStream asset
            = settingsImpl.getClass().getResourceAsStream("/settings");

        // A /settings resource on the classpath is restored over the current settings; only this
        // branch sets SocketImpl.DISABLE_NETWORK.
        if (asset != null)
        {

            SimSettingsImpl.RESTORE(asset);

            /* networking needs a username that is not an unexpanded variable */
            if (disable_network
                || username == null
                || username.length() == 0
                || username.charAt(0) == '$')
            {
                // Reached when networking was turned off above, or when the username is null,
                // empty or begins with '$', as an unexpanded value like $USER would.
                System.err.println(
                    "*** networking disabled (by request or no username specified) ***");
                SocketImpl.DISABLE_NETWORK = true;
            }
            else
            {
                System.err.println(
                    new StringBuffer("*** USERNAME: ").append(username)
                    .toString());
                // The stored name gets a _sim suffix, so a username demo becomes demo_sim.
                Settings.setStringValue("USERNAME",
                                        new StringBuffer()
                                        .append(username)
                                        .append("_sim")
                                        .toString());
            }
        }
        else
        {
            /* no bundled settings; use the given username as is */

            if (username != null)
            {
                // Without a /settings resource, the username is stored unchanged and the network
                // switch is not applied.
                Settings.setStringValue("USERNAME", username);
            }
        }

        /* Start up Config right after Settings */

        String dispatcher = Settings.getStringValue("dispatcher");
        // Built from properties plus the dispatcher setting read after restore; dont_prelaunch and
        // simulator are always added, while the other items appear only when their condition
        // holds.
        IPCMessage configmessage = new IPCMessage();
        String bootapp = System.getProperty("com.danger.autoboot", null);

        if (bootapp != null)
        {
            System.err.println(new StringBuffer("AUTOBOOT: ").append(bootapp)
                               .toString());

            configmessage.addItem("bootapp", bootapp);
        }

        String insomnia = System.getProperty("com.danger.insomnia", "true");

        // has_insomnia is added only for the exact value true, which is the default; for any other
        // value the item is absent rather than 0.
        if (insomnia.equals("true"))
        {
            configmessage.addItem("has_insomnia", 1);
        }

        String prelaunch = System.getProperty("com.danger.prelaunch", "true");

        if (prelaunch.equals("true"))
        {
            // dont_prelaunch is the inverse of the property: prelaunch true, the default, gives 0,
            // and any other value gives 1.
            configmessage.addItem("dont_prelaunch", 0);
        }
        else
        {
            configmessage.addItem("dont_prelaunch", 1);
        }

        String panel = System.getProperty("com.danger.service_panel", "false");

        if (panel.equals("true"))
        {
            configmessage.addItem("has_service_panel", 1);
        }

        configmessage.addItem("simulator", 1);

        if (dispatcher != null)
        {
            configmessage.addItem("dispatcher", dispatcher);
        }

        // Config is installed right after Settings is ready and before any bundle is loaded.
        Config.install(configmessage);


        /* first the built-in bundles; see if we can read them from inside the jar */

        String colorResourceFile
            = System.getProperty("com.danger.screen.color_space", "gray4");

        String resources;

        // Uses the same gray4 prefix rule as findBundles to select the jar resource /sim-gray.dat
        // or /sim-color.dat.
        if (colorResourceFile.startsWith("gray4"))
            resources = "/sim-gray.dat";
        else
            resources = "/sim-color.dat";

        System.err.println(new StringBuffer("Loading ").append(resources)
                           .toString());

        // The absolute path is resolved from the classpath root through the settings class.
        InputStream is
            = settingsImpl.getClass().getResourceAsStream(resources);

        // When the jar lacks the resource, bundles are searched on disk in the current directory
        // and, only if nothing loaded there, in its parent.
        if (is != null)
        {
            System.err.println("loading simulator resources...");

            // Simulator resources are required, and failing to load them exits with status -1;
            // /application.dat is optional and its result is ignored.
            if (!loadBundlesFromStream(is))
            {
                System.err.println("cannot load simulator resources");
                System.exit(-1);
            }

            is = settingsImpl.getClass()
                    .getResourceAsStream("/application.dat");

            if (is != null)
            {
                System.err.println("loading application resources...");
                loadBundlesFromStream(is);
            }
        }
        else
        {
            /* if we can't find it in the jar, read it from the filesystem */
            if (!findBundles("."))
                findBundles("..");
        }


        SimHardwareImpl hardwareImpl = new SimHardwareImpl();
        Hardware.installImpl(hardwareImpl);

        FileReader.installImpl(new SimFileReaderImpl());

        // The window position defaults to left 100 and top 50; non-numeric values throw, as with
        // the zoom.
        int x = Integer.parseInt(System.getProperty("com.danger.screen.left",
                                                    "100"));
        int y = Integer.parseInt(System.getProperty("com.danger.screen.top",
                                                    "50"));

        SimScreen screenImpl = new SimScreen(x, y);
        // The hardware implementation gets its puppet from the screen before the screen is
        // installed.
        SimHardwareImpl.setPuppet(screenImpl.makeHardwarePuppet());

        Screen.installScreen(screenImpl);

        ImageCodec.installJPEGImpl(new SimJPEGCodecImpl());
        ImageCodec.installPNGImpl(new SimPNGCodecImpl());
        // Set before datastores and bundles are recovered. SimAppImpl answers findNextBundle from
        // the SimLoader queue filled above and recoverDataStore from SimHeap.
        Application.setAppImpl(new SimAppImpl());
        SimHeap.recoverDataStores();
        DataStore.recoverDataStores();
        Bundle.checkForBundles();

        UtilFactory.installFactory(new SimUtilFactory());
        CryptoFactory.installFactory(new SimCryptoFactory());
        Socket.installFactory(new SimSocketFactory());

        ObexPort.installImpl(new SimObexPortImpl());
        // The listener starts only after the OBEX implementation is installed.
        ObexPort.startListener();

        Registrar.initializeSystemApp();

        AudioManager.installImpl(new SimAudioManagerImpl());

        /* check to see if we are in a vibrate/sound mode;
           if we are, start vibrator */
        SysApp.checkSoundProfileOnBoot();

        /* Start the clock. */
        /* Do this after the entire OS is initialized. */

        hardwareImpl.startClockThread();

        // send network status

        NetworkStatus ns = NetworkStatus.instance();
        // Both status events use the NetworkStatus instance as their source and are posted before
        // control passes to BootCommon.run.
        ns.sendEvent(new Event(ns, 400, 0, 1));
        ns.sendEvent(new Event(ns, 500, 0, 1));

        BootCommon.run();
    }

    /**
     * Initialized when the class loads, before main reads the sysinfo file, so this name can come
     * only from properties set at JVM launch; it defaults to sysinfo.properties in the working
     * directory.
     */
    static String sSysInfoFileName =
            System.getProperties()
                .getProperty("com.danger.sysinfo_file",
                             "sysinfo.properties");
}
