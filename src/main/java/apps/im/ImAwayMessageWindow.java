package apps.im;

import danger.app.Event;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.EditText;
import danger.ui.Layout;
import danger.ui.StaticTextBox;
import danger.util.TextInputFilter;

public class ImAwayMessageWindow extends DialogWindow 
	implements IMResources, IMCommands
{
    public ImAwayMessageWindow(IM mainApp) 
    {
	super("");
		
	setTitle( mainApp.getString( kStr_ImAway ));
		
	// Create the description text
	mDescription = new StaticTextBox();	
	mDescription.setAutoResize( true );	
	mDescription.setHasBorder( false );
	mDescription.setPosition( 0, 0 );	
	mDescription.setWidth( 200 );	
	mDescription.setText( mainApp.getString( kStr_ImAwayCreateDetails ));
	addChild( mDescription );
	mDescription.show();	
		
	// Create an edit text box for the away message
	mImAwayMessage = new EditText();
	mImAwayMessage.setAutoCap( true );
	mImAwayMessage.setAutoText( true );
	mImAwayMessage.setInputFilter( TextInputFilter.newLengthFilter( kMAX_AWAY_MESSAGE_LENGTH ));
	mImAwayMessage.setWidth(200);
	mImAwayMessage.setHeight(32);
	Layout.positionBelow( mImAwayMessage, mDescription, 10 );
    	mImAwayMessage.show();
		
	addChild( mImAwayMessage );	
		
	// Set its listener
	setListener(mainApp);	
		
	// Configure the buttons
	mButton = addBottomFrameButton(
            mainApp.getString( kStr_Set ),
            32,
            45, null,
            '\u0002'); 
	mButton.disable();
		
	setFocusedChild( mImAwayMessage );	
		
	// do the snap resize
	snapToChildren( 5, 5, 5, 5 );		
	
	return;
	}
    
    protected void positionDialog()
    {
	centerUnderTitleBar();
	return;
    }
	
	public String GetImAwayMessage()
    {
	return mImAwayMessage.toString();
	}
	
	public void SetImAwayMessage(String imAwayMessage) 
    {
	mImAwayMessage.setText( imAwayMessage );
		
	if ( imAwayMessage.length() > 0 ) {
		mButton.enable();
	} else {
		mButton.disable();
	}
		
	return;
	}
	
	public boolean ValidImAwayMessage()
    {
	boolean 	valid = false;    
	if ( mImAwayMessage.length() > 0 ) {
		valid = true;
	}
		
	return valid;	
	}
	
	public boolean receiveEvent(Event event)
    {
	// the Set button is only enabled while there is a message
	if ( event.type == -5 ) {
		if ( mImAwayMessage.length() > 0 ) {
			mButton.enable();
		} else {
			mButton.disable();
		}
	}
		
	return super.receiveEvent( event );	
	}
	
	StaticTextBox	mDescription;	
	
	EditText		mImAwayMessage;
	Button			mButton;	

	static final int        kMAX_AWAY_MESSAGE_LENGTH = 900;
}
