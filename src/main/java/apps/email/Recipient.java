package apps.email;

/** One addressee: a display name (may be empty) and an address. */
public class Recipient
{
	public Recipient()
	{
		mName = "";
		mAddress = "";
	}

	public final String GetName() { return mName; }

	public final void SetName(String name) { mName = (name == null) ? "" : name; }

	public final String GetAddress() { return mAddress; }

	public final void SetAddress(String address) { mAddress = (address == null) ? "" : address; }

	/** Copies from's name and address into this one. */
	public final void Clone(Recipient from)
	{
		mName = from.mName;
		mAddress = from.mAddress;
	}

	/** "Name <address>", or the address alone when there is no name. */
	public final String ToString()
	{
		if (mName.length() == 0)
			return mAddress;
		return mName + " <" + mAddress + ">";
	}

	private String mName;
	private String mAddress;
}
