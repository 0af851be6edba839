package danger.ui;

/** A GroupBox of RadioButtons of which one is set; its value is that button's index. */
public class
RadioGroup
extends GroupBox
{
    public RadioGroup() {}

    public RadioGroup(String title) { super(title); }

    /** The index of the set button among the group's buttons, or -1. */
    public int
    getValue()
    {
        int i = 0;
        for (View v : mChildren)
            if (v instanceof RadioButton)
            {
                if (((RadioButton)v).getValue() != 0)
                    return i;
                i++;
            }
        return -1;
    }

    public void
    setValue(int index)
    {
        int i = 0;
        for (View v : mChildren)
            if (v instanceof RadioButton)
                ((RadioButton)v).setValue(i++ == index ? 1 : 0);
    }

    /** The id of the set button, or -1. */
    public int
    getIDOfSelectedItem()
    {
        for (View v : mChildren)
            if (v instanceof RadioButton && ((RadioButton)v).getValue() != 0)
                return v.getID();
        return -1;
    }

    public void
    selectItemWithID(int id)
    {
        View v = getChildWithID(id);
        if (v instanceof RadioButton)
            select((RadioButton)v);
    }

    /** Sets b and clears the other buttons. */
    void
    select(RadioButton b)
    {
        for (View v : mChildren)
            if (v instanceof RadioButton)
                ((RadioButton)v).setValue(v == b ? 1 : 0);
    }
}
