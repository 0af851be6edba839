package danger;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Boots the simulator for the tests: in this JVM once, or in a child JVM in a folder. */
public class Sim {
    static boolean sBooted;

    /** Boots a new device: the settings and datastores of an earlier test JVM are removed first. */
    public static synchronized void boot() {
        if (!sBooted) {
            new File("FLASH.Settings.out").delete();
            File[] stores = new File("datastores").listFiles();
            for (int i = 0; stores != null && i < stores.length; i++)
                stores[i].delete();
            if (!sUnregistered)
                setting("registration_finished:=1");
            if (sSettings != null)
                try {
                    java.nio.file.Files.writeString(new File("FLASH.Settings.out").toPath(), sSettings + ";;\n");
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            Boot.main(new String[0]);
            sBooted = true;
        }
    }

    /** Boots with the modem stand-in on a free port; the device's line is its first number. */
    public static modem.Modem bootWithModem() throws java.io.IOException {
        modem.Modem m = new modem.Modem(0, 0);
        m.start();
        System.setProperty("com.danger.ATInterface.ModemPort", String.valueOf(m.port()));
        boot();
        return m;
    }

    static String sSettings;
    static boolean sUnregistered;

    /** Before boot(): the device has not been through registration, so it starts in it. */
    public static void unregistered() {
        sUnregistered = true;
    }

    /** Before boot(): one more line of the settings file, e.g. "PINLOCKON:=1". */
    public static void setting(String line) {
        sSettings = (sSettings == null ? "" : sSettings) + line + ";;\n";
    }

    /** Before boot(): a service stand-in on a free port, account tester/secret, the device signed in as it. */
    public static service.Gateway service() {
        return service("tester", "secret");
    }

    /** The same; a null user leaves the device without an account (the stand-in still has tester). */
    public static service.Gateway service(String user, String password) {
        service.Gateway g = new service.Gateway(0);
        g.addAccount("tester", "secret");
        g.start();
        sSettings = "dispatcher:=localhost,127.0.0.1," + g.port() + ",false,false;;\n"
            + (user == null ? "" : "USERNAME:=" + user + ";;\nPASSWORD:=" + password + ";;\n");
        return g;
    }

    /** Gives the device that boots in dir (Sim.child) the settings of service(): a second device of the user. */
    public static void settings(File dir) throws java.io.IOException {
        java.nio.file.Files.writeString(new File(dir, "FLASH.Settings.out").toPath(), sSettings + ";;\n");
    }

    public static Frame frame() {
        for (Frame f : Frame.getFrames())
            if (f.isVisible())
                return f;
        return null;
    }

    /** Presses and releases a key on the window, as the host keyboard would. */
    public static void key(int code, char ch, int modifiers) throws Exception {
        post(KeyEvent.KEY_PRESSED, code, ch, modifiers);
        post(KeyEvent.KEY_RELEASED, code, ch, modifiers);
    }

    /** A key without a character: the device's buttons (End select, Home Back, Insert menu...). */
    public static void key(int code) throws Exception {
        key(code, KeyEvent.CHAR_UNDEFINED, 0);
    }

    public static void post(int id, int code, char ch, int modifiers) throws Exception {
        Frame f = frame();
        EventQueue.invokeAndWait(() -> f.dispatchEvent(
            new KeyEvent(f, id, System.currentTimeMillis(), modifiers, code, ch)));
    }

    /**
     * Waits up to ten seconds for the condition (a loaded machine is slow). A condition that throws
     * read the app's state while the app changed it, and is tried again; the last try's throw stands.
     */
    public static boolean until(java.util.function.BooleanSupplier condition) throws Exception {
        return until(condition, 200);
    }

    /** The same, for the number of tries, 50 ms apart. */
    public static boolean until(java.util.function.BooleanSupplier condition, int tries) throws Exception {
        for (int i = 0; i < tries; i++) {
            try {
                if (condition.getAsBoolean())
                    return true;
            } catch (RuntimeException e) {
                // read mid-change
            }
            Thread.sleep(50);
        }
        return condition.getAsBoolean();
    }

    /** Whether the screen shows v as a repaint of its window draws it, once the app has handled and painted what it was sent. */
    public static boolean shownAsPainted(danger.app.Application app, danger.ui.View v) throws Exception {
        settled(app);
        int[] shown = danger.ui.Peek.pixels(v);
        v.invalidate();
        settled(app);
        return Arrays.equals(shown, danger.ui.Peek.pixels(v));
    }

    /** Waits until the app that the keys go to has handled the keys sent so far. */
    public static void keysHandled() throws Exception {
        settled(danger.ui.Peek.keyApp());
    }

    public static void settled(danger.app.Application app) throws Exception {
        boolean[] done = { false };
        app.sendLowPriorityEvent(new danger.app.Event(new danger.app.Listener() {
            public boolean receiveEvent(danger.app.Event e) { return done[0] = true; }
        }, 1));
        if (!until(() -> done[0]))
            throw new IllegalStateException("the app is busy");
    }

    /** Packs the test app's bundle (danger.KeyApp) from a small resource file and installs it. */
    public static danger.app.Bundle loadTestBundle() throws Exception {
        File src = tempDir(), out = tempDir();
        java.nio.file.Files.writeString(new File(src, "system.rsrc").toPath(), "bundle system\n");
        java.nio.file.Files.writeString(new File(src, "keys.rsrc").toPath(),
            "bundle test.keys\ninfo danger.KeyApp\nstring -1001 Keys\n");
        Process p = new ProcessBuilder("java", "../../src/build/PackResources.java",
            src.getPath(), out.getPath()).inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("packer failed");
        danger.app.SimLoader.loadBundleData(java.nio.file.Files.readAllBytes(new File(out, "application.dat").toPath()));
        danger.app.Bundle.checkForBundles();
        return danger.app.Bundle.findByName("test.keys");
    }

    /** The launcher's Application, once it has started. */
    public static danger.app.Application launcher() {
        try {
            java.lang.reflect.Field f = Class.forName("apps.launcher.Launcher").getDeclaredField("sMe");
            f.setAccessible(true);
            return (danger.app.Application)f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Waits for the launcher's ring, turns the wheel until it has the app selected, then clicks it. */
    public static void openFromRing(String bundleName) throws Exception {
        danger.app.Bundle app = danger.app.Bundle.findByName(bundleName);
        danger.app.Bundle home = danger.app.Bundle.findByName("apps.launcher");
        if (!until(() -> danger.app.Registrar.currentBundle() == home && launcher() != null
                   && launcher().getFrontScreenWindow() != null && takesKeys(home)))
            throw new IllegalStateException("the launcher is not in front");
        java.util.function.Supplier<Object> selected = selected(launcher().getFrontScreenWindow());
        // each turn is waited for, so that the ring is not turned past the app
        for (int i = 0; i < 20 && selected.get() != app; i++) {
            Object was = selected.get();
            key(KeyEvent.VK_PAGE_DOWN);
            until(() -> selected.get() != was);
        }
        if (!until(() -> selected.get() == app))
            throw new IllegalStateException(bundleName + " is not selected on the ring");
        key(KeyEvent.VK_END);
        // the keys go to it once it has been resumed, which its window may come before
        if (!until(() -> takesKeys(app)))
            throw new IllegalStateException(bundleName + " did not come in front");
    }

    /**
     * Turns the wheel a notch at a time, each handled, down and then back up, until the
     * selection is the target; two notches in a row that move nothing are the list's end (one may
     * just bring the focus to the list).
     */
    public static boolean wheelTo(java.util.function.Supplier<Object> selection, Object target) throws Exception {
        for (int key : new int[] { KeyEvent.VK_PAGE_DOWN, KeyEvent.VK_PAGE_UP })
            for (int i = 0, still = 0; i < 60 && still < 2 && !target.equals(selection.get()); i++) {
                Object was = selection.get();
                key(key);
                keysHandled();
                still = java.util.Objects.equals(selection.get(), was) ? still + 1 : 0;
            }
        return until(() -> target.equals(selection.get()));
    }

    /** Whether the bundle's app is the one the keys go to (danger.ui.Screen's front app). */
    public static boolean takesKeys(danger.app.Bundle b) {
        try {
            java.lang.reflect.Field front = danger.ui.Screen.class.getDeclaredField("sFrontApp");
            java.lang.reflect.Field app = danger.app.Bundle.class.getDeclaredField("mApp");
            front.setAccessible(true);
            app.setAccessible(true);
            return app.get(b) != null && front.get(null) == app.get(b);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app the launcher's ring has selected, as the ring has it now. */
    public static java.util.function.Supplier<Object> selected(Object ring) throws Exception {
        java.lang.reflect.Method m = ring.getClass().getDeclaredMethod("getSelectedApp");
        m.setAccessible(true);
        return () -> {
            try {
                return m.invoke(ring);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        };
    }

    /** Runs Probe with the commands in a child JVM whose working directory is dir; its output. */
    public static String child(File dir, String... commands) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        List<String> cmd = new ArrayList<>(Arrays.asList("java", "-cp", cp, "danger.Probe"));
        cmd.addAll(Arrays.asList(commands));
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = p.getInputStream()) {
            in.transferTo(out);
        }
        p.waitFor();
        return out.toString("UTF-8");
    }

    public static File tempDir() throws Exception {
        File d = File.createTempFile("sim", "");
        d.delete();
        d.mkdirs();
        return d;
    }
}
