package danger.ui;

/** A window or view that cannot do what was asked of it now (shown, added, removed). */
public class
UIException
extends RuntimeException
{
    public UIException() {}

    public UIException(String message) { super(message); }
}
