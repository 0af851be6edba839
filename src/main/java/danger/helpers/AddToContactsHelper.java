package danger.helpers;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.app.Registrar;

/**
 * Adds what an app knows of someone (phone numbers) to Contacts: show() asks Contacts for a new
 * card holding them; the add event, if set, is the reply.
 */
public class
AddToContactsHelper
{
    /** A helper for count phone numbers. */
    public static AddToContactsHelper
    newPhoneInterface(int count)
    {
        return new AddToContactsHelper(count);
    }

    AddToContactsHelper(int count)
    {
        mPhones = new String[count];
    }

    public void setPhone(int i, String number) { mPhones[i] = number; }

    public void setOnAddEvent(Event e) { mOnAdd = e; }

    public void
    show()
    {
        IPCMessage m = new IPCMessage();
        m.addItem("type", "new");
        m.addItem("phone", mPhones);
        Registrar.sendMessage("Contacts", m, mOnAdd);
    }

    private String[] mPhones;
    private Event mOnAdd;
}
