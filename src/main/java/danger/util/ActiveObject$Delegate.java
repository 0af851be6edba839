package danger.util;

/** Told when an ActiveObject has changed. */
public interface
ActiveObject$Delegate
{
    public void onUpdate(ActiveObject item);
}
