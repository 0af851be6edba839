package apps.contacts;

import danger.io.ObjectOutputStream;
import danger.io.SyncObject;
import danger.io.SyncObjectTransaction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * The Contacts sync store's messages (class 7, carrying ContactCacheItems), and the label, category
 * and IM service commands of Contacts, whose payload is built from mArgument: a Vector of IDString
 * (update), IDString[] (create, edit) or int[] ids (delete); edit and delete carry mData first.
 */
public class ContactsTransaction extends SyncObjectTransaction
{
	public int getClassID()
	{
		return 7;
	}

	protected SyncObject newObject()
	{
		return new ContactCacheItem();
	}

	public void writeToStream(ObjectOutputStream out) throws IOException
	{
		if (mArgument == null)
		{
			super.writeToStream(out);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream o = new ObjectOutputStream(bytes);
		o.writeInt(mCommand);
		if (mCommand == Contacts.EVENT_CONTACT_EDIT_LABELS || mCommand == Contacts.EVENT_CONTACT_EDIT_CATEGORIES
			|| mCommand == Contacts.EVENT_CONTACT_DELETE_LABELS || mCommand == Contacts.EVENT_CONTACT_DELETE_CATEGORIES)
			o.writeInt(mData);
		if (mArgument instanceof int[])
		{
			int[] ids = (int[])mArgument;
			o.writeInt(ids.length);
			for (int i = 0; i < ids.length; i++)
				o.writeInt(ids[i]);
		}
		else
		{
			Object[] items = mArgument instanceof Vector ? ((Vector)mArgument).toArray() : (Object[])mArgument;
			o.writeInt(items.length);
			for (int i = 0; i < items.length; i++)
			{
				o.writeInt(((IDString)items[i]).mID);
				o.writeString(((IDString)items[i]).mString);
			}
		}
		mBytes = bytes.toByteArray();
		super.writeToStream(out);
	}
}
