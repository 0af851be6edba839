/*
 * Settings window holding one PrefsView page, chosen by section, which also picks the settings
 * submenu item. Each show rebuilds the page from the current prefs. Saving stores the edited mail
 * info only when it differs from the stored one, and for the general page also stores a changed
 * new-mail tone.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.audio.RingToneObject;

public class PrefsWindow extends SettingsWindow implements SystemStrings, EmailCommands, AppResources
{
	// constructor lets you know what kind of window you want
	public static final int GENERAL = 1;
	public static final int ATTACHMENT_LIMITS = 2;
	public static final int MESSAGE_MANAGEMENT = 3;
		
	/**
	 * Any section other than 2 or 3 gets submenu item 2, like GENERAL, but PrefsView builds no
	 * controls for such values.
	 */
	public PrefsWindow( int section )
	{
		mSection = section;
		switch ( mSection )
		{
			case( ATTACHMENT_LIMITS ):
				m_settingsSubMenuItemID = 3;
			break;
			
			case( MESSAGE_MANAGEMENT ):
				m_settingsSubMenuItemID = 4;
			break;
			
			default:
				m_settingsSubMenuItemID = 2;
			break;				
		}
		
		setTitle( Email.GetInstance().getString( 164 ) );
		setIcon( Email.GetInstance().getBitmap( -1005 ) );
		setBackgroundColor( mStyle.getColor( 28 ) );

		mView = new PrefsView();
		mView.setPosition( 0, 0 );
		mView.setActualSize( getWidth(), getHeight() );
		addChild( mView );
		// Init runs after setActualSize because it sizes its group boxes from the view's content
		// width.
		mView.Init( mSection );
		mView.show();
		setFocusedChild( mView );
		buildActionMenu( 68, 1 );
	}
	
	public void show()
	{
		// Rebuilds from the stored prefs before each show, so unsaved edits from an earlier
		// showing are discarded.
		Refresh();
		super.show();	
	}
		
	public void Refresh()
	{	
		synchronized( mView )
		{
			// Clearing first is needed because Init adds a fresh set of controls on every call.
			mView.removeAllChildren();
			mView.Init( mSection );
			mView.invalidate();
		}
	}

	protected void SaveSettings()
	{
		GeneralMailInfo rec = mView.FlattenUI();

		// Unchanged prefs are not written back.
		if( !rec.Equals( MailPrefs.GetGeneralMailInfo() ) )
		{
			MailPrefs.SetGeneralMailInfo( rec, true );
		}
		
		// if we have a general-prefs window up, see if we changed our notification sound
		if ( mSection == GENERAL ) 
		{
			if( !mView.mTone.equals( mView.mNotify.getRingTone() ) )
			{
				RingToneObject ring = mView.mNotify.getRingTone();
				MailPrefs.SetNewMailNotification( ring );
				// Copying the ID and flags into mTone makes later saves compare against the tone
				// just stored.
				mView.mTone.setID( ring.getID() ) ;
				mView.mTone.setFilterFlags( ring.getFilterFlags() );
			}
		}
	}

	PrefsView mView;
	int mSection;
}
