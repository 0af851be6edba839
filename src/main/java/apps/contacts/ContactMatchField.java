package apps.contacts;

import danger.ui.TextField;

/**
TextField subclass used to handle the scrolling performed based on the current match text entered
 */
class ContactMatchField extends TextField
{
    // Overrode these methods so we can handle our scrolling

    public void insert(String refString)
    {
	super.insert(refString);
	// Runs after the insert so the browse window sees the updated text.
	Contacts.mBrowseWindow.handleMatchCharacter();
    }

    public void insert(char pChar)
    {
	super.insert(pChar);
	Contacts.mBrowseWindow.handleMatchCharacter();
    }
	
	
    /**
       Is insertion point at end of the string?
       @return true if insertion point is at the end of the string
    */
    public boolean insertionAtEnd()
    {
	// Lets callers tell typing at the end from editing in the middle.
	return (getInsertionPoint() == length()) ? true : false;
    }
}
