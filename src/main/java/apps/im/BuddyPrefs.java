package apps.im;

import danger.audio.RingToneObject;

/** The notification settings of one buddy, as IMBuddyPrefsList stores them. */
public class BuddyPrefs
{
	String name;
	int hasCustomNotification;		// 1 = the buddy's own sounds below, 0 = the defaults
	RingToneObject logonNotification;
	RingToneObject logoffNotification;
	RingToneObject newMessageNotification;
	boolean save;					// kept by IMBuddyPrefsList.DeleteMarkedPrefs

	BuddyPrefs()
	{
	}

	BuddyPrefs(String name, boolean hasCustom, RingToneObject logon, RingToneObject logoff, RingToneObject newMessage)
	{
		this.name = name;
		hasCustomNotification = hasCustom ? 1 : 0;
		logonNotification = logon;
		logoffNotification = logoff;
		newMessageNotification = newMessage;
	}
}
