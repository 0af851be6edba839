package apps.sms;

import danger.system.ATDriver;

/** SMS's own AT channel, for a radio that shares none (SMSRadio); radioType names the interface. */
class MyATDriver extends ATDriver
{
	MyATDriver(int radioType)
	{
		super(radioType, "sms");
		init();
	}
}
