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
        mMenu.mField = this;
    }

    public boolean
    eventKeyUp(char c, Event e)
    {
        boolean used = super.eventKeyUp(c, e);
        if ((c >= ' ' || c == '\b') && length() >= mNumCharsNeeded)
            mFinder.search(mMenu, toString());
        return used;
    }

    /** The finder is asked only once the text holds n characters. */
    public void setNumCharsNeededForCompletion(int n) { mNumCharsNeeded = n; }

    /** The window the matches open over; they open below the field here. */
    public void setOwnerWindow(Window w) {}

    /** l hears of the field: the listener of the window it is in. */
    public void setListener(danger.app.Listener l) { mListener = l; }

    /** What the match chosen last stands for; set to null when the user types again. */
    public Object getUserData() { return mUserData; }

    public void setUserData(Object o) { mUserData = o; }

    /** The match chosen: what it stands for becomes the user data, else its text the field's. */
    void
    matchChosen(MenuItem m)
    {
        mUserData = m.getUserData();
        if (mUserData == null)
            setText(m.getTitle());
    }

    public char[] getChars() { return toString().toCharArray(); }

    /** Closes the menu of matches. */
    public void
    hideMenu()
    {
        if (mMenu.mOpen != null)
            mMenu.mOpen.hide();
    }

    /** Selects the whole text: the next character typed replaces it. */
    public void selectAll() { mAllSelected = length() > 0; }

    public boolean
    eventKeyDown(char c, Event e)
    {
        if (c >= ' ' || c == '\b')
            mUserData = null;
        if (mAllSelected && (c >= ' ' || c == '\b'))
            setText("");
        mAllSelected = false;
        return super.eventKeyDown(c, e);
    }

    private final TextFinder mFinder;
    protected final ListSelectMenu mMenu = new ListSelectMenu();
    private danger.app.Listener mListener;
    private Object mUserData;
    private boolean mAllSelected;
    private int mNumCharsNeeded;
}
