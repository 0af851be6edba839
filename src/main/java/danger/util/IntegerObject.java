package danger.util;

/** An int a method can hand back through its argument. */
public class
IntegerObject
{
    public IntegerObject(int i) { mValue = i; }

    public int getValue() { return mValue; }

    public void setValue(int i) { mValue = i; }

    public int mValue;
}
