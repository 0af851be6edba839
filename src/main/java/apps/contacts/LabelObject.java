package apps.contacts;

import java.util.Vector;

/**
 * Base of a contact's labeled items (phone, email, IM, URL, address). The label names are kept once
 * in a shared table; an item holds the index of its label there.
 */
public class LabelObject
{
	static Vector sLabels = new Vector();

	int mLabelIndex;

	/** The index of label in the table, or -1. */
	static int GetLabelIndex(String label)
	{
		return sLabels.indexOf(label);
	}

	/** Renames the table slot index to name, for every item that uses it. */
	static void SetLabel(String name, int index)
	{
		sLabels.setElementAt(name, index);
	}

	String GetLabel()
	{
		return (String)sLabels.elementAt(mLabelIndex);
	}

	/** Points this item at label, adding it to the table when new. */
	void SetLabel(String label)
	{
		synchronized (sLabels)
		{
			int index = GetLabelIndex(label);
			if (index == -1)
			{
				index = sLabels.size();
				sLabels.addElement(label);
			}
			mLabelIndex = index;
		}
	}

	public LabelObject(String label)
	{
		SetLabel(label);
	}
}
