package danger;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** Boots that follow one another in one folder, each in its own JVM. */
public class PowerCycleTest {
    @Test
    public void settingsAreKeptBetweenRuns() throws Exception {
        File dir = Sim.tempDir();
        Sim.child(dir, "set", "ringer", "loud");
        assertTrue(Sim.child(dir, "get", "ringer").contains("value=loud"));
    }

    @Test
    public void escPowersOffKeepingTheDatastores() throws Exception {
        File dir = Sim.tempDir();
        Sim.child(dir, "store", "Notes-1", "first note", "esc");
        assertTrue(new File(dir, "datastores/Notes-1.store").exists());
        assertTrue(Sim.child(dir, "read", "Notes-1").contains("record=first note"));
    }

    @Test
    public void aStoreMadeAgainAfterARestartIsTheOneKept() throws Exception {
        // as the call log and Email make theirs at each start
        File dir = Sim.tempDir();
        Sim.child(dir, "store", "CallLogStore", "first call", "esc");
        Sim.child(dir, "store", "CallLogStore", "second call", "esc");
        String read = Sim.child(dir, "read", "CallLogStore");
        assertTrue(read, read.contains("record=first call") && read.contains("record=second call"));
    }

    @Test
    public void bootReadsItsConfigurationFromSysinfo() throws Exception {
        File dir = Sim.tempDir();
        Files.writeString(new File(dir, "sysinfo.properties").toPath(), "com.danger.autoboot=apps.notes\n");
        assertTrue(Sim.child(dir, "bootapp").contains("bootapp=apps.notes"));
    }

    @Test
    public void deviceIdComesFromTheClientIdFile() throws Exception {
        File dir = Sim.tempDir();
        Files.writeString(new File(dir, "clientid").toPath(), "device-42\n");
        assertTrue(Sim.child(dir, "id").contains("id=device-42"));
    }
}
