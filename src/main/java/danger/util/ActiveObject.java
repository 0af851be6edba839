package danger.util;

/** An item that tells its delegate (the list holding it) when it has changed, by update(). */
public interface
ActiveObject
{
    public void setDelegate(ActiveObject$Delegate delegate);

    public ActiveObject$Delegate getDelegate();

    public void update();
}
