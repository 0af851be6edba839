/*
 * Adapts a sync object store to contacts by adding the category, label and IM-service tables to
 * the bulk update, the object-list reply and the checksum. handleNetworkUpdateAll reads the
 * app-wide tables before the base class reads the objects. handleNetworkObjectList builds and
 * sends a reply with each object's UID and modification stamps, followed by categories and labels.
 * checksumAll hashes sorted categories, sorted labels and each contact's checksum data with
 * Adler32. These methods share state through the static Contacts.mMe and Contacts.mLabels.
 */
package apps.contacts;

import danger.app.Listener;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Service;
import danger.io.SyncObject;
import danger.io.SyncObjectStore;
import danger.io.SyncObjectTransaction;
import danger.util.Adler32;
import danger.util.Collections;
import danger.util.VectorUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ContactObjectStore extends SyncObjectStore
{
	
    // Overrides the super version to make sure the Contacts part has
    // also been read in before calling the super version.
    protected void handleNetworkUpdateAll(ObjectInputStream inStream, int version)
	throws IOException
    {
	// These three reads consume the stream in its written order, so they must run before the base
	// class reads the objects that follow them.
	Contacts.mMe.HandleNetworkUpdateCategories(inStream, version);
	Contacts.mMe.HandleNetworkUpdateLabels(inStream, version);
	Contacts.mMe.HandleNetworkUpdateIMServices(inStream, version);

	super.handleNetworkUpdateAll(inStream, version);
    }


    // Sends the current object list to the client side.
    protected void handleNetworkObjectList(ObjectInputStream inStream, int type)
	throws IOException
    {
	SyncObjectTransaction trans = newTransaction();
	ByteArrayOutputStream bstream = new ByteArrayOutputStream();
	ObjectOutputStream ostream = new ObjectOutputStream(bstream);
	int count = mObjects.size();

	// The command code goes into both the transaction header and the first int of the payload.
	trans.mCommand = -1008;
	ostream.writeInt(-1008);

	// From protocol version 2 on, the request carries a channel value, and the reply echoes it
	// back before the object count.
	if(mProtocolVersion >= 2)
	    {
		int nChan = inStream.readInt();
		ostream.writeInt(nChan);
	    }

	ostream.writeInt(count);

	// Each object takes three ints, in this order: UID, device modification stamp, service
	// modification stamp.
	for(int i=0; i<count; i++)
	    {
		SyncObject sobj = (SyncObject) mObjects.elementAt(i);
		ostream.writeInt(sobj.mUID);
		ostream.writeInt(sobj.mDeviceLastMod);
		ostream.writeInt(sobj.mServiceLastMod);
	    }

	// Categories, then labels, are each written as a count followed by ID and string pairs.
	Vector cats = Contacts.mMe.mCategories;
	count = cats.size();
	ostream.writeInt(count);
	for (int i = 0; i<count; i++)
	    {
		IDString catobj = (IDString) cats.elementAt(i);
		ostream.writeInt(catobj.mID);
		ostream.writeString(catobj.mString);							
	    }
	Vector labels = Contacts.mLabels;
	count = labels.size();
	ostream.writeInt(count);
	for (int i = 0; i<count; i++)
	    {
		IDString labelobj = (IDString) labels.elementAt(i);
		ostream.writeInt(labelobj.mID);
		ostream.writeString(labelobj.mString);							
	    }

	trans.mBytes = bstream.toByteArray();

	dp("sending EVENT_SYNCOBJECT_OBJECT_LIST count="+mObjects.size());
	Service.send(trans);
    }


    // This override calculates the checksum between the client and server copy of
    // the object list, taking into account the categories and labels.
    protected int checksumAll()
    {
	Contacts mMe = Contacts.mMe;
	Adler32 adler = new Adler32();
	ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
	ObjectOutputStream oStream = new ObjectOutputStream(byteStream);

	try 
	    {
		// add in categories
		Vector sts = (Vector) mMe.mCategories.clone();
		// Sorting makes the checksum independent of how the tables happen to be ordered in memory.
		// Because the list is a clone, mCategories itself stays unsorted.
		Collections.sort(sts);
		int j = sts.size();
		IDString sst;
		for (int i = 0; i<j; i++)
		    {
			sst = (IDString) sts.elementAt(i);
			oStream.writeInt( sst.mID );
			oStream.writeString( sst.mString );				
		    }
				
		// add in labels
		sts.removeAllElements();
		// The same cloned vector is emptied and then refilled with the labels.
		VectorUtils.addAll(sts, Contacts.mLabels);
		Collections.sort(sts);

		j = sts.size();
		for (int i = 0; i<j; i++)
		    {
			sst = (IDString) sts.elementAt(i);
			oStream.writeInt( sst.mID );
			oStream.writeString( sst.mString );				
		    }
				
		// add in contacts
		int len = mObjects.size();
		for (int i = 0; i < len; i++) {
		    ( (ContactCacheItem)mObjects.elementAt(i)).writeChecksumData(oStream);
		}
		// Adler32 runs over all the bytes written above in one pass. If any write throws, this
		// update is skipped and the initial Adler32 value is returned.
		adler.update( byteStream.toByteArray() );
	    } 
	catch ( Throwable t ) 
	    {
		System.err.println( "Contacts.ChecksumAll caught exception: " + t );
		t.printStackTrace();
	    }
	return adler.getValue();
    }
	
	
    public ContactObjectStore(int protovers, Listener rp, SyncObjectTransaction trans)
    {
	super(protovers, rp, trans);
    }
}
