package apps.browser;

import java.util.Vector;

/**
 * The saved form data of a page, one FormData per form, read back in order.
 */
public class FormDataList {
	Vector	mForms = new Vector();
	int		mNext;

	public void addForm(FormData form) {
		mForms.addElement(form);
	}

	public FormData nextForm() {
		if (mNext >= mForms.size())
			return null;
		return (FormData)mForms.elementAt(mNext++);
	}

	public int getCount() {
		return mForms.size();
	}
}
