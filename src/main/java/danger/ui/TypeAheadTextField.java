package danger.ui;

import danger.app.Event;
import danger.util.TextFinder;

/** A text field whose finder offers the matches of its text, in a menu, after each key typed. */
public class
TypeAheadTextField
extends TextField
{
    public
    TypeAheadTextField(TextFinder finder)
    {
        mFinder = finder;
    }

    public boolean
    eventKeyUp(char c, Event e)
    {
        boolean used = super.eventKeyUp(c, e);
        if (c >= ' ' || c == '\b')
            mFinder.search(mMenu, toString());
        return used;
    }

    private final TextFinder mFinder;
    private final ListSelectMenu mMenu = new ListSelectMenu();
}
