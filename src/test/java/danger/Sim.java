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

    public static synchronized void boot() {
        if (!sBooted) {
            Boot.main(new String[0]);
            sBooted = true;
        }
    }

    public static Frame frame() {
        for (Frame f : Frame.getFrames())
            if (f.isVisible())
                return f;
        return null;
    }

    /** Presses and releases a key on the window, as the host keyboard would. */
    public static void key(int code, char ch, int modifiers) throws Exception {
        Frame f = frame();
        EventQueue.invokeAndWait(() -> {
            long now = System.currentTimeMillis();
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_PRESSED, now, modifiers, code, ch));
            f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, now, modifiers, code, ch));
        });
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
