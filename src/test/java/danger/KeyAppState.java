package danger;

/** What the test app saw, for tests in other packages. */
public class KeyAppState {
    public static boolean resumed() { return KeyApp.sResumed; }
    public static char shortcut() { return KeyApp.sShortcut; }
}
