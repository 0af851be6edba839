package danger;

import danger.app.Application;
import danger.app.Event;

/** A test app for the launcher's ring: it notes its resume and its launcher menu shortcut. */
public class KeyApp extends Application {
    static volatile boolean sResumed;

    public void resume() {
        sResumed = true;
    }

    public boolean receiveEvent(Event e) {
        if (e.type == -7 && e.what == -3)
            returnToLauncher();
        return super.receiveEvent(e);
    }

    public boolean handleLauncherMenuShortcut(char c) {
        sShortcut = c;
        return true;
    }

    public void suspend() {
        sResumed = false;
    }

    static volatile char sShortcut;
}
