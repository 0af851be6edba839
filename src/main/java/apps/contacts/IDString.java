package apps.contacts;

/**
 * A category, label or IM service: the service's id and the name.
 */
public class IDString implements Comparable
{
	int mID;
	String mString;

	/** By id, then name. */
	public int compareTo(Object other)
	{
		IDString o = (IDString)other;
		if (mID != o.mID)
			return mID < o.mID ? -1 : 1;
		return mString.compareTo(o.mString);
	}

	public IDString(int id, String s)
	{
		mID = id;
		mString = s;
	}
}
