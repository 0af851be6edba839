/*
 * Builds a dialog that shows the loading title and message strings above a progress bar running
 * from 0 to progressMax, and positionDialog centers the dialog under the title bar. Once
 * constructed, the bar can be reached only through mProgressBar.
 */
package apps.im;

import danger.ui.DialogWindow;
import danger.ui.Layout;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;

public class LoadingBuddiesWindow extends DialogWindow 
	implements IMResources
{
    public LoadingBuddiesWindow(IM mainApp, int progressMax) 
    {
	super(false);
		
	setTitle( mainApp.getString( kStr_LoadingBuddiesTitle ));
		
	// Create the description text
	mDescription = new StaticTextBox();	
	mDescription.setAutoResize( true );	
	mDescription.setHasBorder( false );
	mDescription.setPosition( 0, 0 );	
	mDescription.setWidth( 200 );	
	mDescription.setText( mainApp.getString( kStr_LoadingBuddiesMessage ));
	addChild( mDescription );
	mDescription.show();	
		
	// Create the progress bar
        mProgressBar = new ProgressBar(0, 0, progressMax);
        Layout.positionBelow( mProgressBar, mDescription, 6 );
        mProgressBar.setWidth(200);
        Layout.centerHorizontal(mProgressBar);
        addChild( mProgressBar );
        mProgressBar.show(); 
		
	// do the snap resize
	snapToChildren( 5, 5, 5, 5 );		
	
	return;
	}
    
    protected void positionDialog()
    {
	centerUnderTitleBar();
	return;
    }
	
	StaticTextBox	mDescription;	
	
	ProgressBar		mProgressBar;
}
