package danger.util;

/** A boolean a method can hand back through its argument. */
public class
BooleanObject
{
    public BooleanObject(boolean b) { mValue = b; }

    public boolean getValue() { return mValue; }

    public void setValue(boolean b) { mValue = b; }

    private boolean mValue;
}
