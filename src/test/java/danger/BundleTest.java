package danger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import danger.app.Bundle;
import danger.app.Event;
import danger.app.Registrar;
import danger.app.ResourceDatabase;
import danger.util.format.StringFormat;

import java.awt.event.KeyEvent;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/** A bundle packed from a small resource file, loaded into the booted simulator. */
@org.junit.FixMethodOrder(org.junit.runners.MethodSorters.NAME_ASCENDING)
public class BundleTest {
    static Bundle sBundle;

    @BeforeClass
    public static void load() throws Exception {
        Sim.boot();
        sBundle = Sim.loadTestBundle();
    }

    @Test
    public void anAppStartedBehindTheLauncherIsSuspendedBeforeItIsFirstResumed() throws Exception {
        danger.app.Application.launchApp(sBundle);
        assertTrue(Sim.until(() -> KeyApp.sLifecycle.toString().equals("LS")));
        Registrar.bringToForeground(sBundle);
        assertTrue(Sim.until(() -> KeyApp.sLifecycle.toString().equals("LSR")));
    }

    @Test
    public void theBundleServesItsOwnResourcesBeforeTheSystems() {
        ResourceDatabase r = sBundle.getResources();
        assertEquals("Keys", sBundle.getDisplayName());
        assertEquals("danger.KeyApp", sBundle.getClassName());
        assertEquals("Okay", r.getString(-9170));
        assertEquals("Cancel", r.getString(-9026));
        assertEquals(12, r.getBitmap(7).getWidth());
        assertEquals(8, r.getBitmap(7).getHeight());
        assertEquals("2 of 5 notes", StringFormat.withFormat(r.getString(5), "2", "5"));
    }

    @Test
    public void keysReachTheAppInFront() throws Exception {
        Registrar.bringToForeground(sBundle);
        for (int i = 0; i < 100 && !KeyApp.sResumed; i++)
            Thread.sleep(50);
        Sim.key(KeyEvent.VK_Q, 'q', 0);
        Event e = KeyApp.sKeys.poll(5, TimeUnit.SECONDS);
        assertEquals('q', e.what);
    }
}
