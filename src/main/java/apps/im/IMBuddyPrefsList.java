/*
 * Keeps a list of per-buddy notification prefs, one BuddyPrefs per buddy name, and stores it as a
 * Storable. The stored form is a count, then each entry's name, custom flag and three ring tones
 * as filter-flags and ID pairs. Save, restore and remove look entries up by name and copy values
 * between BuddyRecord and BuddyPrefs. Pruning runs across events: GCBuddyPrefs posts
 * kCmd_MarkPrefsForDelete, and MarkPrefsForDelete marks entries in batches of six and reposts
 * itself until done. It then posts kCmd_DeleteMarkedPrefs, and DeleteMarkedPrefs drops every
 * unmarked entry and clears the marks.
 */
package apps.im;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.io.Storable;
import danger.util.LinkedList;

import java.io.IOException;

public class IMBuddyPrefsList implements Storable, IMCommands 
{
	private static IM mApp;
	LinkedList mEntries;
	static int PROTOCOL_VERSION = 1;
	
	public void writeToStream(ObjectOutputStream out) throws IOException 
	{
		// Field order here must match readFromStream exactly. Each entry needs all three
		// notifications to be non-null, since their flags and IDs are read directly.
		if ( PROTOCOL_VERSION == 1 )
		{
			// A null list writes nothing, not even a count.
			if ( mEntries == null )
				return;
			int count = mEntries.size();
			out.writeInt( count );
		
			for( int i = 0; i < count; i++ )
			{
				BuddyPrefs dat = (BuddyPrefs) mEntries.get(i);
				out.writeString( dat.name );
				out.writeInt( dat.hasCustomNotification );
				out.writeInt( dat.logonNotification.getFilterFlags() );
				out.writeInt( dat.logonNotification.getID() );
				out.writeInt( dat.logoffNotification.getFilterFlags() );
				out.writeInt( dat.logoffNotification.getID() );
				out.writeInt( dat.newMessageNotification.getFilterFlags() );
				out.writeInt( dat.newMessageNotification.getID() );
			}
		}
	}
	
	public void readFromStream(ObjectInputStream in, int versionID) throws IOException 
	{
		if ( PROTOCOL_VERSION == 1 )
		{
			// Replaces any existing entries; each tone is rebuilt as a new RingToneObject carrying
			// only the stored flags and ID.
			mEntries = new LinkedList();
			int count = in.readInt();
			for( int i = 0; i < count; i++ )
			{
				BuddyPrefs dat = new BuddyPrefs();
				dat.name = in.readString();
				dat.hasCustomNotification = in.readInt();
				dat.logonNotification = new RingToneObject();
				dat.logonNotification.setFilterFlags( in.readInt() );
				dat.logonNotification.setID( in.readInt() );
				dat.logoffNotification = new RingToneObject();
				dat.logoffNotification.setFilterFlags( in.readInt() );
				dat.logoffNotification.setID( in.readInt() );
				dat.newMessageNotification = new RingToneObject();
				dat.newMessageNotification.setFilterFlags( in.readInt() );
				dat.newMessageNotification.setID( in.readInt() );
				mEntries.add(dat);
			}
		}
	}
	
	public int getClassVersion() { return PROTOCOL_VERSION; }
	public int getClassID() { return IM.mClassID; }

// public methods...

	public BuddyPrefs FindBuddyPrefs(String name)
	{
		// Exact, case-sensitive name match; returns the first match, or null if none.
		for (int i = 0, count = mEntries.size(); i < count; i++)
		{
			BuddyPrefs dat = (BuddyPrefs) mEntries.get(i);
			if (dat.name.compareTo(name) == 0)
				return dat;
		}
		return null;
	}

	/**
	 * Removing any old entry first keeps one entry per name on this path; the fresh entry is
	 * appended at the end.
	 */
	public void SaveBuddyPrefs(BuddyRecord rec)
	{
		BuddyPrefs dat = FindBuddyPrefs(rec.Name());
		if (dat != null)
			mEntries.remove(dat);
		dat = new BuddyPrefs(rec.Name(), rec.HasCustomNotification(), rec.GetLogonNotification(), rec.GetLogoffNotification(),
						rec.GetNewMessageNotification());
		mEntries.add(dat);
	}

	/**
	 * Returns false and leaves rec untouched when no entry matches; any positive stored flag
	 * counts as custom notification on.
	 */
	public boolean RestoreBuddyPrefs(BuddyRecord rec)
	{
		BuddyPrefs dat = FindBuddyPrefs(rec.Name());
		boolean result = false;
		
		if ( dat != null )
		{
			boolean bt = false;
			if ( dat.hasCustomNotification > 0 )
				bt = true;
			rec.SetCustomNotification( bt );
			
			rec.SetLogonNotification( dat.logonNotification );
			rec.SetLogoffNotification( dat.logoffNotification );
			rec.SetNewMessageNotification( dat.newMessageNotification );

			result = true;
		}
		return result;
	}

	public void RemoveBuddyPrefs(BuddyRecord rec)
	{
		BuddyPrefs dat = FindBuddyPrefs(rec.Name());
		if (dat != null)
			mEntries.remove(dat);
	}

	final void GCBuddyPrefs(String[] curnames)
	{
		// The fourth Event argument is the start index, 0 here; MarkPrefsForDelete reposts with
		// the next index in that slot.
		Event killer = new Event( mApp, kCmd_MarkPrefsForDelete, 0,0,curnames );
		killer.sendToTarget();
	}
	
	// mark the prefs of the listed names in small batches so the UI thread isn't blocked
	final void MarkPrefsForDelete( String[] list, int start )
	{
		// handle a few entries at a time then repost the event to the event loop
		int i = start;
		// Marks are set only for listed names whose entry has custom notification on, and unmarked
		// entries are the ones DeleteMarkedPrefs removes. Example: 14 names from start 0 handle
		// indices 0 to 5 and repost at 6, then handle 6 to 11 and repost at 12, then handle 12 and
		// 13 and post the delete command. An empty list goes straight to the delete command.
		while ( i < list.length && (i - start) < 6 )
		{
			String name = list[i++];
			BuddyPrefs prefs = FindBuddyPrefs( name );
			if ( prefs != null )
			{
				if ( prefs.hasCustomNotification != 0 )
					prefs.save = true;
			}
		}
		// re-send the event if the work isn't done yet
		if ( i < list.length )
		{
			Event killer = new Event( mApp, kCmd_MarkPrefsForDelete, 0,i,list );
			killer.sendToTarget();
		}
		else
		{
			Event killer = new Event( mApp, kCmd_DeleteMarkedPrefs, 0,0,null );
			killer.sendToTarget();
		}
	}

	final void DeleteMarkedPrefs()
	{
		int i = 0;
		// The index moves only past kept entries, since removing at i shifts the next entry into
		// i. Kept entries have save reset, so the next pass starts unmarked.
		while ( i < mEntries.size() )
		{
			BuddyPrefs prefs = (BuddyPrefs) mEntries.get(i);
			if ( prefs.save == true )
			{
				prefs.save = false;
				i++;
			}
			else
				mEntries.remove(i);
		}
	}

// private methods...

	private final void clearEntries()
	{
		mEntries = null;
	}

// object life cycle...
	public IMBuddyPrefsList(IM app)
	{
		clearEntries();
		mApp = app;
		mEntries = new LinkedList();
	}
}
