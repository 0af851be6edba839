package danger;

import danger.app.Application;
import danger.app.Event;

import java.util.concurrent.LinkedBlockingQueue;

/** A test app that keeps the key events it gets. */
public class KeyApp extends Application {
    static final LinkedBlockingQueue<Event> sKeys = new LinkedBlockingQueue<>();
    static volatile boolean sResumed;

    public void resume() {
        sResumed = true;
    }

    public boolean receiveEvent(Event e) {
        if (e.type == -6)
            sKeys.add(e);
        return true;
    }
}
