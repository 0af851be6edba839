/*
 * Lets the user view and edit the SMS preferences held by SMSSettings. onDecoded binds the widgets
 * by ID and then copies the stored values into them. Event 24 writes the widget values back and
 * closes, event 25 closes without writing, and event -23 reloads the widgets from storage. Nothing
 * is stored until event 24 arrives.
 */
package apps.sms;

import danger.app.Event;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.NumberEditor;
import danger.ui.RingTonePicker;
import danger.ui.ScreenWindow;
import danger.ui.TextField;

public class SMSSettingsWindow extends ScreenWindow implements SMSCommands, SMSConstants
{	
	//--- data members --------------------------------
	private SMSSettings mSettings = SMSSettings.Instance();
	
	private CheckBox        mShowMessageSizeCheckBox;
	private RingTonePicker  mNewMessageRingTonePicker;
	private CheckBox        mAutoDiscardMessagesCheckBox;
	private CheckBox        mSaveOutgoingCheckBox;
	private GroupBox        mServiceCenterGroupBox;
	private CheckBox	    mUseServiceCenterCheckBox;
	private TextField	    mServiceCenterTextField;
	private NumberEditor    mValidityPeriodEditor;
	
	//--- init's --------------------------------------
	
	public void onDecoded()
	{
	    // Widgets must be bound before loadSettings runs, because it uses each of them without
	    // null checks.
	    mShowMessageSizeCheckBox     = (CheckBox)getDescendantWithID( 2);
		mNewMessageRingTonePicker    = (RingTonePicker)getDescendantWithID( 4);
		mAutoDiscardMessagesCheckBox = (CheckBox)getDescendantWithID( 6);
		mServiceCenterGroupBox       = (GroupBox)getDescendantWithID( 7);
		mUseServiceCenterCheckBox    = (CheckBox)getDescendantWithID( 6);
		mServiceCenterTextField      = (TextField)getDescendantWithID( 10);
		mValidityPeriodEditor        = (NumberEditor)getDescendantWithID( 12);
		loadSettings();
	}		

	//--- activate / deactivate -------------------------------------------------
	
	public void show()
	{
	    // set the focus to the show message size option
	    
	    setFocusedDescendant( mShowMessageSizeCheckBox);
	    
		super.show();
	}
	
	
	//--- event handlers --------------------------------------------------------
	
	public boolean receiveEvent(Event event)
	{
		switch(event.type)
		{
			case -23:
				loadSettings();
				return true;

            case 24:
			    saveSettings();
			    hide();
				return true;

            // Hides without calling saveSettings, so the stored preferences stay unchanged.
            case 25:
			    hide();
				return true;

			default:
				return super.receiveEvent(event);
		}
	}
	
	
	//--- private methods -------------------------------------------------------
	
	private final void loadSettings()
	{
	    // Loading can itself write to the database, because each int getter stores its default
	    // when its key cannot be read.
	    mShowMessageSizeCheckBox.setValue( mSettings.getShowMessageSize());
		mNewMessageRingTonePicker.setRingTone( mSettings.getNewMessageNotification());
		mServiceCenterGroupBox.setValue( mSettings.getUseServiceCenterNumber());
		mServiceCenterTextField.setText( mSettings.getServiceCenterNumber());
		mValidityPeriodEditor.setValue( mSettings.getMessageValidityPeriod());
	}
	
	

	private final void saveSettings()
	{
	    // Each widget value goes to its own key through the matching SMSSettings setter, so the
	    // next loadSettings or getter call reads these values.
	    mSettings.setShowMessageSize( mShowMessageSizeCheckBox.getValue());
		mSettings.setNewMessageNotification( mNewMessageRingTonePicker.getRingTone() );
		mSettings.setUseServiceCenterNumber( mUseServiceCenterCheckBox.getValue());
		mSettings.setServiceCenterNumber( mServiceCenterTextField.toString());
		mSettings.setMessageValidityPeriod( mValidityPeriodEditor.getValue());
	}
}
