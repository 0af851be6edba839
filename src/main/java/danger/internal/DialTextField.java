package danger.internal;

/** The number field of a message or call: the number as typed, and whether it can be dialled. */
public class
DialTextField
extends PhoneNumberTextField
{
    public String getPhoneNumber() { return toString(); }

    public boolean isEmpty() { return length() == 0; }

    /** Whether the field holds a number that can be dialled. */
    public boolean
    hasDialableSelection()
    {
        return PhoneUtils.filterStringForDial(toString()).length() > 0;
    }
}
