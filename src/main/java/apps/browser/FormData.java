package apps.browser;

import apps.browser.chunk.NoFormDataException;

import java.util.Vector;

/**
 * The saved values of one form's elements, in order, read back with a cursor.
 */
public class FormData {
	Vector	mElements = new Vector();
	int		mNext;

	public void addElementData(Object data) {
		mElements.addElement(data);
	}

	public Object nextFormData() {
		if (mNext >= mElements.size())
			throw new NoFormDataException();
		return mElements.elementAt(mNext++);
	}
}
