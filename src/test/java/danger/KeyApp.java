package danger;

import danger.app.Application;
import danger.app.Event;

/** A test app for the launcher's ring: it notes its resume and its launcher menu shortcut. */
public class KeyApp extends Application {
    static volatile boolean sResumed;

    public void launch() {
        sLifecycle.append('L');
    }

    public void resume() {
        sResumed = true;
        sLifecycle.append('R');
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
        sLifecycle.append('S');
    }

    static volatile char sShortcut;
    /** The lifecycle calls in order: L launch, S suspend, R resume. */
    static final StringBuffer sLifecycle = new StringBuffer();
}
