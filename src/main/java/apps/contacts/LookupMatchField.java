/*
 * A text field that reports every insertion and deletion to its MiniPhoneBook listener, so the
 * listener can update its matches as the user types. Insertions pass whether the cursor sits at
 * the end of the text, and deletions always pass false. setListener must be called before any
 * editing, because each edit calls the listener.
 */
package apps.contacts;

import danger.ui.TextField;

class LookupMatchField extends TextField {
    
    MiniPhoneBook mListener;
    
    public void insert(String text) {
        super.insert(text);
        mListener.handleMatchCharacter(insertionAtEnd());
    }
    
    public void insert(char chr) {
        super.insert(chr);
        mListener.handleMatchCharacter(insertionAtEnd());
    }
    
    public void deleteChar() {
        super.deleteChar();
        mListener.handleMatchCharacter(false);
    }
            
    public void forwardDeleteChar(int count) {
        super.forwardDeleteChar(count);
        mListener.handleMatchCharacter(false);
    }

    @Override
    public void deleteLineAtPoint() {
        super.deleteLineAtPoint();
        mListener.handleMatchCharacter(false);
    }
    
    public void setListener(MiniPhoneBook ha) {
        mListener = ha;
    }
    
    /**
     * True when the insertion point follows the last character. For example, typing at the end of
     * "ab" gives point 2, which equals length 2.
     */
    public boolean insertionAtEnd() {
        return getInsertionPoint() == length();
    }    
}
