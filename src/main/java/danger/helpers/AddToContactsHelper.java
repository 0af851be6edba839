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

    /** A helper for count e-mail addresses, each with the name it came with. */
    public static AddToContactsHelper
    newEmailInterface(int count)
    {
        AddToContactsHelper h = new AddToContactsHelper(0);
        h.mEmails = new String[count];
        h.mNames = new String[count];
        return h;
    }

    public void setPhone(int i, String number) { mPhones[i] = number; }

    public void setEmail(int i, String address) { mEmails[i] = address; }

    public void setName(int i, String name) { mNames[i] = name; }

    public void setOnAddEvent(Event e) { mOnAdd = e; }

    public void
    show()
    {
        IPCMessage m = new IPCMessage();
        m.addItem("type", "new");
        m.addItem("phone", mPhones);
        if (mEmails != null)
        {
            m.addItem("email", mEmails);
            // the card's name: the first name given, its last word as the last name
            for (int i = 0; i < mNames.length; i++)
                if (mNames[i] != null && mNames[i].trim().length() > 0)
                {
                    String n = mNames[i].trim();
                    int sp = n.lastIndexOf(' ');
                    m.addItem("firstname", sp < 0 ? n : n.substring(0, sp));
                    if (sp >= 0)
                        m.addItem("lastname", n.substring(sp + 1));
                    break;
                }
        }
        Registrar.sendMessage("Contacts", m, mOnAdd);
    }

    private String[] mPhones;
    private String[] mEmails;
    private String[] mNames;
    private Event mOnAdd;
}
