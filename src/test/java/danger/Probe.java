package danger;

import danger.app.DataStore;
import danger.system.Hardware;
import danger.system.Settings;

import java.awt.event.KeyEvent;

/** Boots the simulator in this folder, then carries out its arguments and prints what it reads. */
public class Probe {
    public static void main(String[] args) throws Exception {
        Boot.main(new String[0]);
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "get": System.out.println("value=" + Settings.getStringValue(args[++i])); break;
                case "store": DataStore.createDataStore(args[++i]).addRecord(args[++i].getBytes("UTF-8")); break;
                case "read": {
                    DataStore ds = DataStore.findDataStore(args[++i]);
                    for (int r = 0; ds != null && r < ds.getRecordCount(); r++)
                        System.out.println("record=" + new String(ds.getRecordData(r), "UTF-8"));
                    break;
                }
                case "int": {       // STORE ROWS ROW COLUMN VALUE: up to ten seconds for a record whose int cell holds it
                    String name = args[++i];
                    int rows = Integer.parseInt(args[++i]), row = Integer.parseInt(args[++i]), col = Integer.parseInt(args[++i]);
                    int value = Integer.parseInt(args[++i]);
                    for (int t = 0; t < 100 && !holds(name, rows, row, col, value); t++)
                        Thread.sleep(100);
                    System.out.println("int=" + holds(name, rows, row, col, value));
                    break;
                }
                case "wait": {      // up to ten seconds for a record holding the text
                    String name = args[++i], text = args[++i];
                    for (int t = 0; t < 100 && !holds(name, text); t++)
                        Thread.sleep(100);
                    break;
                }
                case "setting": {   // an auto-synced setting set once signed in: NAME KEY INT
                    for (int t = 0; t < 100 && !danger.io.Service.isLoggedIn(); t++)
                        Thread.sleep(100);
                    new danger.app.SettingsDB(args[++i], true).setIntValue(args[++i], Integer.parseInt(args[++i]));
                    break;
                }
                case "repeat": System.out.println("repeat=" + Hardware.getKeyRepeatDelay() + "," + Hardware.getKeyRepeatRate()); break;
                case "date": System.out.println("date=" + Hardware.getDate()); break;
                case "hw": System.out.println("radio=" + Hardware.isRadioEnabled() + ",contrast=" + Hardware.getContrast()); break;
                case "front": {     // up to ten seconds for the app named to be in front
                    danger.app.Bundle app = danger.app.Bundle.findByName(args[++i]);
                    for (int t = 0; t < 100 && danger.app.Registrar.currentBundle() != app; t++)
                        Thread.sleep(100);
                    System.out.println("front=" + (danger.app.Registrar.currentBundle() == app ? app.getName() : "other"));
                    break;
                }
                case "todo": {      // TITLE TEXT: To Do's task with the title gets TEXT after it, and the change goes out
                    apps.todo.TodoSyncTest.appendToTitle(args[++i], args[++i]);
                    Thread.sleep(5000);
                    break;
                }
                case "note": {      // BODY TEXT: Notes' note with the body gets TEXT at its end, and the change goes out
                    apps.notes.NotesSyncTest.appendToNote(args[++i], args[++i]);
                    break;
                }
                case "esc": Sim.key(KeyEvent.VK_ESCAPE, (char)27, 0); Thread.sleep(5000); break;
                case "email": {     // Email opened; up to ten seconds for its folders to hold one named
                    Sim.openFromRing("apps.email");
                    String want = args[++i];
                    for (int t = 0; t < 100 && !mailFolders().contains(want); t++)
                        Thread.sleep(100);
                    System.out.println("folders=" + mailFolders());
                    break;
                }
            }
        }
        System.exit(3);
    }

    static boolean holds(String name, int rows, int row, int col, int value) {
        DataStore ds = DataStore.findDataStore(name);
        for (int r = 0; ds != null && r < ds.getRecordCount(); r++)
            if (new danger.app.DataRecord(ds.getRecordData(r), rows).getInt(row, col) == value)
                return true;
        return false;
    }

    static boolean holds(String name, String text) throws Exception {
        DataStore ds = DataStore.findDataStore(name);
        for (int r = 0; ds != null && r < ds.getRecordCount(); r++)
            if (new String(ds.getRecordData(r), "UTF-8").contains(text))
                return true;
        return false;
    }

    /** The names of Email's folders, sorted. */
    static java.util.List<String> mailFolders() {
        java.util.List<String> l = new java.util.ArrayList<>();
        apps.email.Email mail = apps.email.Email.GetInstance();
        for (int i = 0; mail != null && mail.GetFolderView() != null && i < mail.GetFolderView().folderCount(); i++)
            l.add(mail.GetFolderView().getFolder(i).getTitle());
        java.util.Collections.sort(l);
        return l;
    }
}
