/*
 * A text field that calls its MiniPhoneBook listener's handleMatchCharacter after every insert and
 * delete edit, so the listener sees each change to the lookup text. setListener must be called
 * before any editing.
 */
package apps.telephone;

import danger.ui.TextField;

/*package*/class LookupMatchField extends TextField
{
    MiniPhoneBook mListener;

    public void insert(String s)
    {
        super.insert(s);
        mListener.handleMatchCharacter();
    }

    public void insert(char key)
    {
        super.insert(key);
        mListener.handleMatchCharacter();
    }

    public void deleteChar()
    {
        super.deleteChar();
        mListener.handleMatchCharacter();
    }

    public void forwardDeleteChar(int n)
    {
        super.forwardDeleteChar(n);
        mListener.handleMatchCharacter();
    }
    public void deleteLineAtPoint()
    {
        super.deleteLineAtPoint();
        mListener.handleMatchCharacter();
    }

    public void setListener(MiniPhoneBook listener)
    {
        mListener = listener;
    }
}
