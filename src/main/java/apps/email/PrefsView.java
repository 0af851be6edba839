/*
 * Builds one of three preference pages inside a scrolling view and later copies the controls'
 * states back out. Init takes a section number (1 general, 2 attachment limits, 3 message
 * management), works on a Clone() of the stored general mail info, and creates only that section's
 * controls. FlattenUI reads only the controls of the same section, so it must follow Init with the
 * same section; it writes them into the cloned info and returns it. receiveEvent keeps the
 * size-limit menu enabled only while its checkbox is checked.
 */
package apps.email;

import danger.app.Event;
import danger.audio.RingToneObject;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;
import danger.ui.StaticTextBox;
import danger.ui.View;

class PrefsView extends ScrollView
	implements EmailResources, EmailCommands, EmailStrings
{
	/**
	 * Event type fired by the reject checkbox, so receiveEvent can toggle the size-limit menu.
	 */
	private final static int CMD_TOGGLE_SIZE_MENU = 1;

	/**
	 * Each call re-reads the prefs and adds new controls, so the caller must remove old children
	 * first, as PrefsWindow.Refresh does. Any section other than 1, 2 or 3 adds nothing, and
	 * FlattenUI then returns the copy unchanged.
	 */
	void Init( int thePrefsSection )
	{
		Font.findBoldSystemFont();
		
		mSection = thePrefsSection;
		// All edits go into this copy; PrefsWindow compares it with the stored info before saving.
		mMailInfo = MailPrefs.GetGeneralMailInfo().Clone();
		
		setHasScrollbar( true );

		if ( mSection == 1 )
		{
			GroupBox Box1 = new GroupBox( Email.GetInstance().getString( 215 ) );
			addChild( Box1 );
			Box1.setSize( getContentWidth(), 20 );
			Box1.setAutoResize( true );
			Box1.show();

			mShowSizes = new CheckBox( Email.GetInstance().getString( 175 ) );
			mShowSizes.setPosition( 2, 12 );
			// Show-sizes is read from MailPrefs rather than mMailInfo, matching FlattenUI, which
			// writes it straight back through MailPrefs.ShowSizes.
			mShowSizes.setValue( MailPrefs.ShowSizes() ? 1 : 0 );
			Box1.addChild( mShowSizes );
			mShowSizes.show();		
			// Focus is set on both the box and this view, so the first checkbox holds focus when
			// the page opens.
			Box1.setFocusedChild( mShowSizes ); 
			setFocusedChild( Box1 ); 

			mQuoteReplies = new CheckBox( Email.GetInstance().getString( 176 ) );
			Layout.positionBelow( mQuoteReplies, mShowSizes, 2, 2 );
			mQuoteReplies.setValue( mMailInfo.GetQuoteReplies() ? 1 : 0 );
			Box1.addChild( mQuoteReplies );
			mQuoteReplies.show();

			GroupBox Box2 = new GroupBox( Email.GetInstance().getString( 174 ) );
			Layout.positionBelow( Box2, Box1, 5 );
			addChild( Box2 );
			Box2.setSize( getContentWidth(), 20 );
			Box2.setAutoResize( true );
			Box2.show();

			mNotify = new RingTonePicker();
			// mTone keeps the starting tone, so PrefsWindow.SaveSettings can tell whether the
			// picker changed it.
			mTone = new RingToneObject( MailPrefs.GetNewMailNotification() );
			mNotify.setRingTone( MailPrefs.GetNewMailNotification() );			
			mNotify.setPosition( 2, 12 );
			mNotify.setWidth( Box2.getWidth() - 4 );
			Box2.addChild( mNotify );
			mNotify.show();	
		}

		if ( mSection == 3 )
		{
			GroupBox Box1 = new GroupBox( Email.GetInstance().getString( 183 ) );
			Box1.setPosition( 0, 0 );
			addChild( Box1 );
			Box1.setSize( getContentWidth(), 20 );
			Box1.setAutoResize( true );
			Box1.show();

			mSaveCopy = new CheckBox( Email.GetInstance().getString( 184 ) );
			// Save-copy, empty-trash and auto-purge start from MailPrefs getters, while
			// discard-weekly starts from mMailInfo; FlattenUI writes all four into mMailInfo.
			mSaveCopy.setValue(  MailPrefs.GetSaveCopy() ? 1 : 0  );
			mSaveCopy.setPosition( 8, 12 );
			Box1.addChild( mSaveCopy );
			mSaveCopy.show();		
			Box1.setFocusedChild( mSaveCopy );
			setFocusedChild( Box1 );

			mEmptyTrash = new CheckBox( Email.GetInstance().getString( 185 ) );
			Layout.positionBelow( mEmptyTrash, mSaveCopy, 8, 2  );
			Box1.addChild( mEmptyTrash );
			mEmptyTrash.setValue(  MailPrefs.GetAutoEmptyTrash() ? 1 : 0  );
			mEmptyTrash.show();

			mAutoDiscard = new CheckBox( Email.GetInstance().getString( 186 ) );
			mAutoDiscard.setValue(  MailPrefs.GetAutoPurge() ? 1 : 0  );

			// The auto-discard checkbox serves as this group box's title, so the weekly option and
			// help text sit inside it.
			GroupBox Box2 = new GroupBox( mAutoDiscard );
			Layout.positionBelow( Box2, mEmptyTrash, 2, 2  );
			Box2.setSize( Box1.getWidth() - 4, 15 );
			Box2.setAutoResize( true );
			Box1.addChild( Box2 );
			Box2.show();
			
			// SetHelpText returns the text box it adds, so the next control can be laid out below
			// it.
			View lastView = SetHelpText( Box2, null, Email.GetInstance().getString( 187 ) );
						
			mDiscardWeekly = new CheckBox( Email.GetInstance().getString( 188 ) );
			Layout.positionBelow( mDiscardWeekly, lastView, 2, 2  );
			Box2.addChild( mDiscardWeekly );
			mDiscardWeekly.setValue(  mMailInfo.AutoPurgeWeekly() ?  1 : 0   );
			mDiscardWeekly.show();
		}

		if ( mSection == 2 )
		{
			GroupBox Box1 = new GroupBox( Email.GetInstance().getString( 193 ) );
			Box1.setPosition( 0, 0 );
			addChild( Box1 );
			Box1.setSize( getContentWidth(), 20 );
			Box1.setAutoResize( true );
			Box1.show();

			View lastView = SetHelpText( Box1, null, Email.GetInstance().getString( 194 ) );

			mReject = new CheckBox( Email.GetInstance().getString( 195 ) );
			Layout.positionBelow( mReject, lastView, 2, 2  );
			Box1.addChild( mReject );
			// A BytesMenuSelection of -1 means no size limit; any other value shows the box as
			// checked.
			mReject.setValue(  mMailInfo.BytesMenuSelection() == -1 ?  0 : 1   );
			mReject.setEvent( new Event( this, CMD_TOGGLE_SIZE_MENU ) );
			mReject.show();			
			Box1.setFocusedChild( mReject );
			setFocusedChild( Box1 );
  			   
			mLimitsMenu = new PopupMenu( "Limit Sizes" );
			mLimitsMenu.addItem( Email.GetInstance().getString( 196 ) );
			mLimitsMenu.addItem( Email.GetInstance().getString( 197 ) );
			mLimitsMenu.addItem( Email.GetInstance().getString( 198 ) );
			mLimitsMenu.addItem( Email.GetInstance().getString( 199 ) );

			Layout.positionBelow( mLimitsMenu, mReject, 8, 2 );
			Box1.addChild( mLimitsMenu );
			// With no limit the menu is parked at value 1 and disabled; checking the box later
			// enables it through receiveEvent.
			if( mMailInfo.BytesMenuSelection() == -1 )
			{
				mLimitsMenu.setValue( 1 );
				mLimitsMenu.disable();
			}
			else
			{
				mLimitsMenu.setValue( mMailInfo.BytesMenuSelection() );
			}
			mLimitsMenu.show();

			GroupBox Box2 = new GroupBox( Email.GetInstance().getString( 200 ) );
			Layout.positionBelow( Box2, mLimitsMenu, 2, 2  );
			Box2.setSize( Box1.getWidth() - 4, 15 );
			Box2.setAutoResize( true );
			Box1.addChild( Box2 );
			Box2.show();

			mImages = new CheckBox( Email.GetInstance().getString( 201 ) );
			mImages.setPosition( 2, 12 );
			Box2.addChild( mImages );
			mImages.setValue( mMailInfo.RejectsImage() ? 1 : 0 );
			mImages.show();

			// Each help text is placed under the checkbox it describes, and the following checkbox
			// goes under the help text via lastView.
			lastView = SetHelpText( Box2, mImages, Email.GetInstance().getString( 202 ) );

			mPDF = new CheckBox( Email.GetInstance().getString( 207 ) );
			Layout.positionBelow( mPDF, lastView, 2, 2 );
			Box2.addChild( mPDF );
			mPDF.setValue( mMailInfo.RejectsPDF() ? 1 : 0 );
			mPDF.show();
			
			mWord = new CheckBox( Email.GetInstance().getString( 208 ) );
			Layout.positionBelow( mWord, mPDF, 2, 2 );
			Box2.addChild( mWord );
			mWord.setValue( mMailInfo.RejectsWord() ? 1 : 0 );
			mWord.show();
			
			mExcel = new CheckBox( Email.GetInstance().getString( 205 ) );
			Layout.positionBelow( mExcel, mWord, 2, 2 );			
			Box2.addChild( mExcel );
			mExcel.setValue( mMailInfo.RejectsExcel() ? 1 : 0 );
			mExcel.show();
			
			mPowerPoint = new CheckBox( Email.GetInstance().getString( 206 ) );
			Layout.positionBelow( mPowerPoint, mExcel, 2, 2 );
			Box2.addChild( mPowerPoint );
			mPowerPoint.setValue( mMailInfo.RejectsPowerPoint() ? 1 : 0 );
			mPowerPoint.show();
			
			mSupportedAudio = new CheckBox( Email.GetInstance().getString( 209 ) );
			Layout.positionBelow( mSupportedAudio, mPowerPoint, 2, 2 );
			Box2.addChild( mSupportedAudio );
			mSupportedAudio.setValue( mMailInfo.RejectsSupportedAudio() ? 1 : 0 );
			mSupportedAudio.show();

			lastView = SetHelpText( Box2, mSupportedAudio, Email.GetInstance().getString( 210 ) );

			mUnsupportedAudio = new CheckBox( Email.GetInstance().getString( 211 ) );
			Layout.positionBelow( mUnsupportedAudio, lastView, 2, 2 );
			Box2.addChild( mUnsupportedAudio );
			mUnsupportedAudio.setValue( mMailInfo.RejectsUnsupportedAudio() ? 1 : 0 );
			mUnsupportedAudio.show();			

			lastView = SetHelpText( Box2, mUnsupportedAudio, Email.GetInstance().getString( 212 ) );
			
			mMultimedia = new CheckBox( Email.GetInstance().getString( 203 ) );
			Layout.positionBelow( mMultimedia, lastView, 2, 2 );
			Box2.addChild( mMultimedia );
			mMultimedia.setValue( mMailInfo.RejectsMultimedia() ? 1 : 0 );
			mMultimedia.show();

			lastView = SetHelpText( Box2, mMultimedia, Email.GetInstance().getString( 204 ) );

			mOthers = new CheckBox( Email.GetInstance().getString( 213 ) );
			Layout.positionBelow( mOthers, lastView, 2, 2 );
			Box2.addChild( mOthers );
			mOthers.setValue( mMailInfo.RejectsOther() ? 1 : 0 );
			mOthers.show();

			// The return value is not needed because nothing follows this help text.
			SetHelpText( Box2, mOthers, Email.GetInstance().getString( 214 ) );
			
		}
	}
	
	/**
	 * With above null, the text sits at a fixed offset at the top of the container; otherwise it
	 * is indented 2 from the left of above and placed below it. Its width is the container width
	 * minus 10, with auto-resize on.
	 */
	private final View SetHelpText( Container cont,  View above, String text )
	{
		StaticTextBox static1 = new StaticTextBox();
		static1.setStyleColor( 6, mStyle.getColor( 14 ) );
		static1.setHasBorder( false );
		if ( above == null )
		{
			static1.setLeft( 5 );
			static1.setTop( 12 );
		}
		else
		{
			static1.setLeft( above.getLeft() + 2 );
			Layout.positionBelow( static1, above , 2 );
		}
		static1.setWidth( cont.getWidth() - 10 );
		static1.setAutoResize( true );
		static1.setText( text );
		cont.addChild( static1 );
		static1.show();
		return static1;
	}
	
	/**
	 * Handles only the toggle command: a reject value of 1 enables the size menu, anything else
	 * disables it. All other events go to ScrollView.
	 */
	public final boolean receiveEvent( Event event )
	{
		switch ( event.type )
		{
			case( CMD_TOGGLE_SIZE_MENU ):
			{
				if ( mReject.getValue() == 1 )
					mLimitsMenu.enable();
				else
					mLimitsMenu.disable();
				return true;
			}
		}
		
		return super.receiveEvent( event );
	}
	
	/**
	 * Only the current section's controls are read, since other sections' controls were never
	 * created. Show-sizes goes straight to MailPrefs, so it is not part of the returned record or
	 * of any later Equals check.
	 */
	public final GeneralMailInfo FlattenUI()
	{
		if ( mSection == 1 )
		{
			MailPrefs.ShowSizes( mShowSizes.getValue() == 1 );
			mMailInfo.SetQuoteReplies( ( mQuoteReplies.getValue() == 1 ) );
		}
		
		if ( mSection == 3 )
		{
			mMailInfo.SaveCopies( mSaveCopy.getValue() == 1 );
			mMailInfo.AutoEmptyTrash( mEmptyTrash.getValue() == 1 );
			mMailInfo.AutoPurge( mAutoDiscard.getValue() == 1 );
			// A checked weekly box becomes 7 days, an unchecked one 0.
			mMailInfo.AutoPurgeDays( mDiscardWeekly.getValue() == 1 ? 7 : 0 );
		}
		
		if ( mSection == 2 )	
		{
			// A checked reject box stores the popup's value, for example 3 when the menu shows 3;
			// an unchecked box stores -1, whatever the menu shows.
			mMailInfo.BytesMenuSelection(  mReject.getValue() == 1   ?   mLimitsMenu.getValue()  :  -1  );
			mMailInfo.RejectsImage( mImages.getValue() == 1 );
			mMailInfo.RejectsMultimedia( mMultimedia.getValue() == 1   );
			mMailInfo.RejectsExcel( mExcel.getValue() == 1  );
			mMailInfo.RejectsPowerPoint( mPowerPoint.getValue() == 1 );
			mMailInfo.RejectsPDF( mPDF.getValue() == 1 );
			mMailInfo.RejectsWord( mWord.getValue() == 1  );
			mMailInfo.RejectsSupportedAudio( mSupportedAudio.getValue() == 1  );
			mMailInfo.RejectsUnsupportedAudio( mUnsupportedAudio.getValue() == 1  );
			mMailInfo.RejectsOther( mOthers.getValue() == 1  );
		}
		
		return mMailInfo;
	}

	/**
	 * Set by Init and reused by FlattenUI to pick which controls to read.
	 */
	int mSection;

	/**
	 * Controls outside the current section stay null and are touched only inside matching section
	 * branches.
	 */
	CheckBox mShowSizes;
	CheckBox mQuoteReplies;
	CheckBox mSaveCopy;
	CheckBox mEmptyTrash;
	CheckBox mAutoDiscard;
	CheckBox mDiscardWeekly;
	RingTonePicker mNotify;

	CheckBox mReject;
	PopupMenu mLimitsMenu;
	CheckBox mImages;
	CheckBox mMultimedia;
	CheckBox mExcel;
	CheckBox mPowerPoint;
	CheckBox mPDF;
	CheckBox mWord;
	CheckBox mSupportedAudio;
	CheckBox mUnsupportedAudio;
	CheckBox mOthers;
	
	/**
	 * Updated by PrefsWindow after saving, so a later save compares against the newly stored tone.
	 */
	RingToneObject mTone;
	GeneralMailInfo mMailInfo;
};
