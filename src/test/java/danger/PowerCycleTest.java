package danger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Boots in a folder of their own, each in its own JVM. */
public class PowerCycleTest {
    @Test
    public void escPowersOffKeepingTheDatastores() throws Exception {
        File dir = Sim.tempDir();
        Sim.child(dir, "store", "Notes-1", "first note", "esc");
        assertTrue(new File(dir, "datastores/Notes-1.store").exists());
        assertTrue(Sim.child(dir, "read", "Notes-1").contains("record=first note"));
    }

    @Test
    public void aStoreMadeAgainAfterARestartIsTheOneKept() throws Exception {
        // made at each start, as the call log and Email make theirs (a store of its own, which no app makes meanwhile)
        File dir = Sim.tempDir();
        Sim.child(dir, "store", "Calls-1", "first call", "esc");
        Sim.child(dir, "store", "Calls-1", "second call", "esc");
        String read = Sim.child(dir, "read", "Calls-1");
        assertTrue(read, read.contains("record=first call") && read.contains("record=second call"));
    }

    @Test
    public void theAppNamedInSysinfoOpensAtStart() throws Exception {
        File dir = Sim.tempDir();
        Files.writeString(new File(dir, "sysinfo.properties").toPath(), "com.danger.autoboot=apps.notes\n");
        // a device through its registration (one that is not starts in it)
        Files.writeString(new File(dir, "FLASH.Settings.out").toPath(), "registration_finished:=1;;\n;;\n");
        assertTrue(Sim.child(dir, "front", "apps.notes").contains("front=apps.notes"));
    }
}
