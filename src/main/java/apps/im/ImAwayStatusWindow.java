package apps.im;

import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.StaticTextBox;

public class ImAwayStatusWindow extends DialogWindow 
	implements IMResources, IMCommands
{
    public ImAwayStatusWindow(IM mainApp) 
    {
	super(false);
		
	setTitle( mainApp.getString( kStr_ImAway ));
		
	// Create the description text
	mDescription = new StaticTextBox();	
	mDescription.setAutoResize( true );	
	mDescription.setHasBorder( false );
	mDescription.setPosition( 0, 0 );	
	mDescription.setWidth( 200 );	
	mDescription.setText( mainApp.getString( kStr_ImAwaySendDetails ));
	addChild( mDescription );
	mDescription.show();	
		
	// Create a text box showing the away message
	mImAwayMessage = new StaticTextBox();
	mImAwayMessage.setWidth(200);
	mImAwayMessage.setHeight(32);
	Layout.positionBelow( mImAwayMessage, mDescription, 10 );
    	mImAwayMessage.show();
		
	addChild( mImAwayMessage );	
		
	// Set its listener
	setListener(mainApp);	
		
	// Configure the buttons
	mButton = addBottomFrameButton(
            mainApp.getString( kStr_ImBack ),
            32,
            44, null,
            '\u0002'); 
	setDefaultFrameButton(mButton);
		
	// do the snap resize
	snapToChildren( 5, 5, 5, 5 );		
	
	return;
	}
    
    protected void positionDialog()
    {
	centerUnderTitleBar();
	return;
    }
	
	public void SetImAwayMessage(String imAwayMessage) 
    {
	mImAwayMessage.clear();
	mImAwayMessage.setText( imAwayMessage );
		
	return;
	}
	
	StaticTextBox	mDescription;	
	
	StaticTextBox	mImAwayMessage;
	Button			mButton;	
}
