/*
 * Keeps the phone's speed-dial favorites as a static table of nine slots, indexed by shortcut
 * digit minus '1', with slot 0 held by a shared voice-mail entry. GetInfos builds the table on
 * first use from the "SPEEDDIAL" preference. Add, Update and Delete of ordinary favorites rewrite
 * that preference through UpdateStore and then fire the favorites-changed event when one is
 * registered. Serialize and Unserialize define the stored record format, and the voice-mail entry
 * is not written because its number comes from the phone hardware. GetInfosCopy and RestoreInfos
 * let a caller take a snapshot of the table and put it back.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneUtils;
import danger.io.ObjectInputStream;
import danger.io.ObjectOutputStream;
import danger.system.Bitmaps;
import danger.system.Hardware;
import danger.system.Preferences;
import danger.ui.AlertWindow;
import danger.util.AsyncResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

class SpeedDialInfo extends Listener implements Resources
{
	/**
	 * The single voice-mail entry; comparing identity with this object is how the code tells voice
	 * mail apart from ordinary favorites.
	 */
	static SpeedDialInfo sVMEntry;
	/**
	 * Cached slot table, null until GetInfos or RestoreInfos fills it; reloadFromFlash sets it
	 * back to null to force a re-read.
	 */
	static SpeedDialInfo[] sInfos;
	
	String mFavoriteLabel;
	private String mPhoneNumber;
	char mShortcut;
	
	static Event sChangedEvent;
	static Event sOnRestoredEvent;
	
	static void SetOnRestoredEvent(Event event)
	{
		sOnRestoredEvent = event;
	}
	
	static void SetEventFavoritesChanged(Event event)
	{
		sChangedEvent = event;
	}
	static boolean AvailableSlots()
	{
		GetInfos();
		
		for(int i = 0; i < sInfos.length; i++)
		{
			if(sInfos[i] == null)
			{
				return true;
			}
		}
		
		return false;
	}
	
	static SpeedDialInfo[] GetInfos()
	{
		if(sInfos == null)
		{
			sInfos = new SpeedDialInfo[kMaxFavorites];
			
			sInfos[0] = GetVoiceMailEntry();
			
			// Records are read until Unserialize returns null, at a version mismatch or when
			// reading fails; each record lands at its shortcut's slot, so shortcut '4' fills index
			// 3.
			byte[] data = Preferences.getByteValue("SPEEDDIAL");
			if(data != null)
			{
				ObjectInputStream stream = new ObjectInputStream(new ByteArrayInputStream(data));
				SpeedDialInfo info;
				while((info = Unserialize(stream)) != null)
				{
					sInfos[info.mShortcut - '1'] = info;
				}
			}
		}
		
		return sInfos;
	}
	
	/**
	 * Ordinary entries are cloned because Update changes entries in place, so the snapshot keeps
	 * the old labels and numbers; the voice-mail entry is shared as-is.
	 */
	static SpeedDialInfo[] GetInfosCopy()
	{
		GetInfos();
		
		SpeedDialInfo[] arrayCopy = new SpeedDialInfo[sInfos.length];
		for(int i = 0; i < sInfos.length; i++)
		{
			if(sInfos[i] == sVMEntry)
			{
				arrayCopy[i] = sVMEntry;
			}
			else if(sInfos[i] != null)
			{
				arrayCopy[i] = new SpeedDialInfo(sInfos[i]);
			}
		}
		
		return arrayCopy;
	}
	
	static void RestoreInfos(SpeedDialInfo[] infos)
	{		
		sInfos = infos;

		UpdateStore();
	}
	
	static void UpdateStore()
	{
		ByteArrayOutputStream byteOutput = new ByteArrayOutputStream();
		ObjectOutputStream stream = new ObjectOutputStream(byteOutput);

		// item 0 is VM, and not stored.
		for(int i = 1; i < sInfos.length; i++)
		{
			if(sInfos[i] != null)
			{
				sInfos[i].Serialize(stream);
			}
		}
				
		// With no favorites to store, a lone -1 is written so the preference isn't empty; on the
		// next load Unserialize reads -1 as a wrong version and stops at once.
		if(byteOutput.size() == 0)
		{
			try
			{
				stream.writeInt(-1);
			}
			catch(IOException e) 
			{
			}
		}
		
		Preferences.setByteValue("SPEEDDIAL", byteOutput.toByteArray());

	}

	static SpeedDialInfo GetVoiceMailEntry()
	{
		if(sVMEntry == null)
		{
			sVMEntry = new SpeedDialInfo();
		}
		
		return sVMEntry;
	}
	
	static SpeedDialInfo Add(String shortName, String phoneNumber, char shortCut)
	{
		// Shortcut characters '1' to '9' map to slots 0 to 8, and anything outside that range
		// returns null. An existing occupant is deleted first, which also rewrites the store.
		int slot = shortCut - '1';
		
		if( slot < 0 || slot >= kMaxFavorites)
			return null;
		
		if(sInfos[slot] != null)
			sInfos[slot].Delete();
			
		SpeedDialInfo newInfo = new SpeedDialInfo(shortName, phoneNumber, shortCut);
		sInfos[slot] = newInfo;
		sInfos[slot].Store();

		if(sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
			
		return newInfo;
	}
	
	static SpeedDialInfo FindByNumber(String number)
	{
		int infoNum;
		SpeedDialInfo info;
		SpeedDialInfo[] infos = GetInfos();
		int numInfos = infos.length;
		
		// Starts at slot 1 so the voice-mail entry is skipped, and returns the first favorite in
		// slot order whose number matches.
		for(infoNum = 1; infoNum < numInfos; infoNum++)
		{
			info = infos[infoNum];
			if( info != null && info.mPhoneNumber != null )
			{	
				// Test to see that numbers are the same.
				if(PhoneUtils.comparePhoneNumbers(number, info.mPhoneNumber)) {
					return info;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Drops the cached table, re-reads it from preferences and then notifies the changed listener
	 * before the restored listener.
	 */
	static void reloadFromFlash()
	{
		sInfos = null;
		GetInfos();
		
		if(sChangedEvent != null)
		{
			new Event(sChangedEvent).sendToTarget();
		}
		
		if(sOnRestoredEvent != null)
		{
			new Event(sOnRestoredEvent).sendToTarget();
		}
	}
	
	boolean IsVoiceMailEntry()
	{
		return this == sVMEntry;
	}
	
	static final int kEventVoiceMailNumberSaved = 1;
	
	public void Update(String shortName, String phoneNumber, char shortCut)
	{
		// For voice mail only the number is sent to the phone; the alert shown while it saves
		// travels in the event so receiveEvent can hide it when the result comes back.
		if(this == sVMEntry)
		{
			AlertWindow alert = Telephone.sMe.getResources().getAlert(150, this);
			alert.setBitmap(Bitmaps.get(-1434));
			alert.show();
			
			Hardware.getPhoneInterface().setVoiceMailNumber(phoneNumber, 
				new Event(this, kEventVoiceMailNumberSaved, 0, 0, alert));
		}
		else
		{
			// Moving to a new shortcut clears the old slot, which rewrites the store, and then
			// takes the new slot, overwriting whatever was there.
			if(mShortcut != shortCut)
			{
				PrivateDelete();
				
				sInfos[shortCut - '1'] = this;
				mShortcut = shortCut;
			}
								
			mFavoriteLabel = shortName;		
			mPhoneNumber = phoneNumber;
		
			Store();
	
			if(sChangedEvent != null)
				new Event(sChangedEvent).sendToTarget();
		}
	}
	
	public void Delete()
	{
		PrivateDelete();

		if(sChangedEvent != null)
			new Event(sChangedEvent).sendToTarget();
	}
	
	/**
	 * The voice-mail entry keeps no number of its own, so the number is read from the phone
	 * interface on each call.
	 */
	public String GetPhoneNumber()
	{
		if(IsVoiceMailEntry())
		{
			return Hardware.getPhoneInterface().getVoiceMailboxNumber();
		}
		else
		{
			return mPhoneNumber;
		}
	}
		
	final static int kFavoriteVersion = 1;
	final static int kMaxFavorites = 9;

	/**
	 * Writes version, shortcut, label (empty string when null) and number, in that order; an entry
	 * with a null number writes nothing and returns false, as does a failed write.
	 */
	public boolean Serialize(ObjectOutputStream stream)
	{
		boolean rval = false;
		
		if(mPhoneNumber != null)
		{
			try
			{
				stream.writeInt(kFavoriteVersion);
				stream.writeInt((int)mShortcut);
				stream.writeString(mFavoriteLabel != null ? mFavoriteLabel : "");
				stream.writeString(mPhoneNumber);
				
				rval = true;
			}
			catch(Exception e)
			{
				rval = false;
			}
		}
		
		return rval;
	}

	/**
	 * Reads the fields in the order Serialize writes them; any read failure or unknown version
	 * yields null, which ends the load loop in GetInfos.
	 */
	static SpeedDialInfo Unserialize(ObjectInputStream stream)
	{
		SpeedDialInfo info;
		
		try
		{
			int version = stream.readInt();
			
			if(version != kFavoriteVersion)
			{
				return null;
			}
			
			int shortCut = stream.readInt();
			String name = stream.readString();
			String phoneNumber = stream.readString();
			info = new SpeedDialInfo(name, phoneNumber, (char)shortCut);
		}
		catch(Exception e)
		{
			info = null;
		}
	
		return info;
	}
	
	public boolean receiveEvent(Event event)
	{
		switch(event.type)
		{
			default:
				return super.receiveEvent(event);
				
			// The argument is read as an AsyncResult whose user argument is the alert from Update;
			// after hiding it, a non-null error shows a second alert.
			case kEventVoiceMailNumberSaved:{
				AsyncResult results = (AsyncResult)event.argument;
				AlertWindow alert = (AlertWindow)results.mUserArg;
				
				alert.hide();
				
				if(results.mError != null)
				{
					Telephone.sMe.getResources().getAlert(151, this).show();
				}
				}
				return true;
		}			
	}
	/**
	 * Does nothing for the voice-mail entry, so slot 0 isn't emptied here; other entries clear
	 * their slot and rewrite the store without sending the changed event.
	 */
	private final void PrivateDelete()
	{
		if(this == sVMEntry)
			return;
			
		try{
			sInfos[mShortcut - '1'] = null;
		}
		catch(RuntimeException e)
		{
			throw e;
		}
		UpdateStore();
	}
	
	private final void Store()
	{
		UpdateStore();
	}
	
	/**
	 * The voice-mail entry has a null number, so Serialize would skip it, and it sits on shortcut
	 * '1'.
	 */
	private SpeedDialInfo()
	{
		// Vm entry.
		mFavoriteLabel = Telephone.sMe.GetVMAlphaTag();
		mPhoneNumber = null;
		mShortcut = '1';
	}
	
	private SpeedDialInfo(String name, String phoneNumber, char shortCut)
	{
		mFavoriteLabel = name;
		mPhoneNumber = phoneNumber;
		mShortcut = shortCut;
	}
	
	private SpeedDialInfo(SpeedDialInfo info)
	{
		mFavoriteLabel = info.mFavoriteLabel;
		mPhoneNumber = info.mPhoneNumber;
		mShortcut = info.mShortcut;
	}
}
