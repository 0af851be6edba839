package apps.browser.chunk;

import java.util.Vector;

// Temporary form used to store a list of form elements that all belong to the same future
// form.  They are copied into that form once it is parsed in.

public class TempForm
{
	/**
	 * Matched against FormChunk ids; PageChunk keeps at most one TempForm per id, and removes it
	 * once the real form is parsed.
	 */
	int 	mFormId;
	Vector 	mList;	

	TempForm()
	{
		mList = new Vector();
	}

	int size()
	{
		return(mList.size());
	}

	void addElement(FormSubChunk formElem)
	{
		mList.addElement(formElem);
	}

	FormSubChunk getFormElementAt(int i)
	{
		return (FormSubChunk)mList.elementAt(i);
	}

	void setFormId(int id) {  mFormId = id; }
	int  getFormId() { return mFormId; }
}
