/*
 * Lazily creates one shared wrapper around the settings database and reads and writes SMS
 * preferences in it by key. Each int getter reads its key; if the read throws SettingsDBException,
 * it returns a default and writes that default back so later reads find it. The constructor checks
 * whether the database exists before opening it, and writes defaults for every key only when it
 * did not. The getters' fallbacks match InitWithDefaultValues: size display 1, sort order 0, auto
 * discard 0, save outgoing 0, service center use 0, empty number, and validity period 4.
 */
package apps.sms;

import danger.app.SettingsDB;
import danger.app.SettingsDBException;
import danger.audio.RingToneObject;

public class SMSSettings implements SMSCommands
{
	
	static private Object       sSingleton = new Object();
	static private SMSSettings  sInstance = null;
	
	public static SMSSettings Instance()
	{
	    // The check and the creation both run under the lock, so concurrent first calls create
	    // only one instance.
	    synchronized( sSingleton)
	    {
	        if( sInstance == null)
                sInstance = new SMSSettings();
	    }
		return sInstance;
	}
	
	//--- private data members ---------------------
	private SettingsDB mSettings;

	
	//--- key definitions --------------------------

	private static final String kSMSSettingsDBName = "sms:sms_prefdb";
	private static final String kShowMessageSizeKey = "sms:show_message_size";
	private static final String kNewMessageNotificationKey = "sms:notify_new";
	private static final String kSortOrderKey = "sms:sortorder";
	private static final String kAutoDisardKey = "sms:auto_discard";
	private static final String kSaveOutgoingMessagesKey = "sms:save_outgoing";
	private static final String kUseServiceCenterNumberKey = "sms:use_service_center_number";
	private static final String kServiceCenterNumberKey = "sms:service_center_number";
	private static final String kMessageValidityPeriodKey = "sms:message_validity_period";
	
	//--- accessors --------------------------------
	
		public final int getShowMessageSize()
		{
			int showMessageSize;
			
			try
			{
				// If this key cannot be read, the getter returns 1 and stores it, so a getter can
				// also write to the database.
				showMessageSize = mSettings.getIntValue( kShowMessageSizeKey);
			} 
			catch( SettingsDBException sdbe )
			{
				showMessageSize = 1;
				
				setShowMessageSize( showMessageSize);
			}
			
			return showMessageSize;
		}
		
		public final void setShowMessageSize(int showMessageSize)
		{
			mSettings.setIntValue( kShowMessageSizeKey, showMessageSize);
		}

		
		public final RingToneObject getNewMessageNotification()
		{
			// getObject fills the object passed in; on failure, a fresh object with the same ID is
			// built and stored, replacing anything partly filled.
			RingToneObject ringTone = new RingToneObject( 1879048402);
			
			try
			{
				mSettings.getObject( kNewMessageNotificationKey, ringTone);
			} 
			catch( SettingsDBException sdbe )
			{
				ringTone = new RingToneObject( 1879048402);
				
				setNewMessageNotification( ringTone);
			}
			
			return ringTone;
		}

		
		public final void setNewMessageNotification(RingToneObject ringTone)
		{
			mSettings.setObject( kNewMessageNotificationKey, ringTone);
		}

		
		public final int getSortOrder()
		{
			int sortOrder;
			
			try
			{
				sortOrder = mSettings.getIntValue( kSortOrderKey);
			} 
			catch( SettingsDBException sdbe )
			{
				sortOrder = 0;
				
				setSortOrder( sortOrder);
			}
			
			return sortOrder;
		}
		
		public final void setSortOrder(int sortOrder)
		{
			mSettings.setIntValue( kSortOrderKey, sortOrder);
		}
	
		
		public final int getAutoDiscardMessages()
		{
			int autoDiscardMessages;
			
			try
			{
				autoDiscardMessages = mSettings.getIntValue( kAutoDisardKey);
			} 
			catch( SettingsDBException sdbe )
			{
				autoDiscardMessages = 0;
				
				setAutoDiscardMessages( autoDiscardMessages);
			}
			
			return autoDiscardMessages;
		}
		
		public final void setAutoDiscardMessages(int autoDiscardMessages)
		{
			mSettings.setIntValue( kAutoDisardKey, autoDiscardMessages);
		}
	
		
		public final int getSaveOutgoingMessages()
		{
			int saveOutgoingMessages;
			
			try
			{
				saveOutgoingMessages = mSettings.getIntValue( kSaveOutgoingMessagesKey);
			} 
			catch( SettingsDBException sdbe )
			{
				saveOutgoingMessages = 0;
				
				setSaveOutgoingMessages( saveOutgoingMessages);
			}
			
			return saveOutgoingMessages;
		}
		
		public final void setSaveOutgoingMessages(int saveOutgoingMessages)
		{
			mSettings.setIntValue( kSaveOutgoingMessagesKey, saveOutgoingMessages);
		}
	
		
		public final int getUseServiceCenterNumber()
		{
			int useServiceCenterNumber;
			
			try
			{
				useServiceCenterNumber = mSettings.getIntValue( kUseServiceCenterNumberKey);
			} 
			catch( SettingsDBException sdbe )
			{
				useServiceCenterNumber = 0;
				
				setUseServiceCenterNumber( useServiceCenterNumber);
			}
			
			return useServiceCenterNumber;
		}
		
		public final void setUseServiceCenterNumber(int useServiceCenterNumber)
		{
			mSettings.setIntValue( kUseServiceCenterNumberKey, useServiceCenterNumber);
		}

		public final String getServiceCenterNumber()
		{
			// Has no exception fallback: a null from the database is returned as "" and is not
			// written back.
			String serviceCenterNumber = mSettings.getStringValue( kServiceCenterNumberKey);
			return (serviceCenterNumber != null ? serviceCenterNumber : "");
		}

		
		public final void setServiceCenterNumber(String serviceCenterNumber)
		{
			mSettings.setStringValue( kServiceCenterNumberKey, serviceCenterNumber);
		}

		public final int getMessageValidityPeriod()
		{
			int messageValidityPeriod;
			
			try
			{
				messageValidityPeriod = mSettings.getIntValue( kMessageValidityPeriodKey);
			} 
			catch( SettingsDBException sdbe )
			{
				// The validity default is 4, unlike the other int keys whose defaults are 0 or 1;
				// the same value is written by InitWithDefaultValues.
				messageValidityPeriod = 4;
				
				setMessageValidityPeriod( messageValidityPeriod);
			}
			
			return messageValidityPeriod;
		}
		
		public final void setMessageValidityPeriod(int messageValidityPeriod)
		{
			mSettings.setIntValue( kMessageValidityPeriodKey, messageValidityPeriod);
		}

	
	//--- private methods --------------------------
	
	private final void InitWithDefaultValues()
	{
		// Writes the same values the getters fall back to, so a new database and a failed read
		// give identical results.
		final boolean overwrite = true;

		mSettings.setIntValue( kShowMessageSizeKey, 1, overwrite);
		mSettings.setObject( kNewMessageNotificationKey, 
							 new RingToneObject( 1879048402), overwrite);
		mSettings.setIntValue( kSortOrderKey, 0, overwrite);
		mSettings.setIntValue( kAutoDisardKey, 0, overwrite);
		mSettings.setIntValue( kSaveOutgoingMessagesKey, 0, overwrite);
		mSettings.setIntValue( kUseServiceCenterNumberKey, 0, overwrite);
		mSettings.setStringValue( kServiceCenterNumberKey, "", overwrite);
		mSettings.setIntValue( kMessageValidityPeriodKey, 4, overwrite);
	}
	
	//--- init's ----------------------------------
	private SMSSettings()
	{
		// Existence is tested before the SettingsDB object is built, so the result reflects the
		// state before this constructor ran.
		boolean needToInit = !SettingsDB.findDB( kSMSSettingsDBName);

		mSettings = new SettingsDB( kSMSSettingsDBName, true);

		if (needToInit)
			InitWithDefaultValues();
	}
}
