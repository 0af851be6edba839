/*
 * Shows one SMS message in a scrolling screen with its address, date, body, link buttons and
 * action buttons, and routes the user's commands for that message back to the app. onDecoded must
 * bind the views first, because setMessage uses them without null checks. setMessage fills every
 * view from the message, lays out the links and buttons under the body, and picks button titles
 * and events by folder. It also starts the progress and mark-read timers, and both report back
 * through receiveEvent. receiveEvent reloads the views when an observed change names the shown
 * message, and forwards most commands with mMessage to the SMS instance before hiding.
 * adjustActionMenuState rebuilds the action menu from the same folder and voicemail tests.
 */
package apps.sms;

import danger.app.Event;
import danger.app.Timer;
import danger.internal.Date;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ProgressBar;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class SMSReadWindow extends ScreenWindow implements SMSCommands, SMSConstants
{
	//--- data members ---------------------
	private SMSMessageContainer mMessage;
	/**
	 * Shared folder manager; the constructor registers this window as its observer, and
	 * receiveEvent refreshes the SIM usage subtitle on its change events.
	 */
	private SMSFolderManager mFolderManager = SMSFolderManager.Instance();
	/**
	 * Carries mMessage as its event argument, which is how receiveEvent tells it from
	 * mProgressBarTimer; cleared when it fires and replaced by each setMessage.
	 */
	private Timer mMarkReadTimer;
	/**
	 * Created in onDecoded with a null argument and started or stopped by setMessage, depending on
	 * whether all message parts have arrived.
	 */
	private Timer mProgressBarTimer;

    private ScrollView      mScrollView;
	private StaticText		mAddressLabel;
	private StaticText		mAddressField;
	private StaticText		mDateLabel;
	private StaticText		mDateField;
	private ProgressBar		mProgressBar;

	private Button mCallBackButton;
	private Button mVoicemailButton;
	private Button mDiscardButton;
	private Button mReplyButton;
	private StaticTextBox   mBodyTextBox;
	private SMSLinksButtonView mLinkView;
	
	
	//--- init's ---------------------------
	
	public void onDecoded()
	{
		mScrollView = (ScrollView) getDescendantWithID(1);	
		mScrollView.setBackgroundColor(mStyle.getColor(28));
		mScrollView.setHasScrollbar(true);
		
		mAddressLabel 		= (StaticText) getDescendantWithID(2);
		mAddressField 		= (StaticText) getDescendantWithID(3);
		mDateLabel			= (StaticText) getDescendantWithID(4);	
		mDateField			= (StaticText) getDescendantWithID(5);
		mProgressBar 		= (ProgressBar) getDescendantWithID(6);
		mCallBackButton 	= (Button) getDescendantWithID(7);
		mVoicemailButton 	= (Button) getDescendantWithID(8);
		mReplyButton 		= (Button) getDescendantWithID(11);
		mDiscardButton 		= (Button) getDescendantWithID(12);
		mBodyTextBox 		= (StaticTextBox) getDescendantWithID(9);
		
		mLinkView			= (SMSLinksButtonView) getDescendantWithID(10);
		
		mAddressLabel.setTransparent(true);
		// IDs 4 and 2 are the date and address labels, so this local alias restyles mDateLabel and
		// mAddressLabel as transparent with the plain text color.
		StaticText customNumberLabel = (StaticText) getDescendantWithID(4);
		customNumberLabel.setTransparent(true);
		customNumberLabel.setStyleColor( 6,
										 mStyle.getTextColor(false, false));
		customNumberLabel = (StaticText) getDescendantWithID(2);
		customNumberLabel.setTransparent(true);
		customNumberLabel.setStyleColor( 6,
										 mStyle.getTextColor(false, false));
			
		mAddressField.setTransparent(true);
		mDateField.setTransparent(true);

		
		// Only created here; setMessage starts it for a message that is missing parts, and its
		// null argument routes its events to the progress bar branch.
		mProgressBarTimer = new Timer( 250, true, this, null );
		updateWindowSubtitle();
	}
	
	//--- action commands ------------------
	
	//
	// adjustActionMenuState
	//
	public void adjustActionMenuState()
	{
	    Menu            menu = getActionMenu();
	    MenuItem        item;

        // Exactly one folder branch runs. Trash retargets only item 6. Sent retargets item 2 and
        // sets items 2 and 6 from flag 16. Any other folder restores both items' normal titles,
        // events and shortcuts.
        if( mMessage.isInTrash())
        {
            // Change the delete item to Undelete
            item = menu.getItemWithID( 6);
            item.setTitle( SMSResources.GetString( 24));
            item.setEvent( this, 18, 0, null);
            item.setShortcut( '\0');
            item.enable();
        }
        else if( mMessage.isInSentFolder())
        {
            // Change to Re-send message
        	item = menu.getItemWithID( 2);
            item.setTitle( SMSResources.GetString( 20));
            item.setEvent( this, 23, 0, null);
            item.setShortcut( 'R');
            if( mMessage.isFlagSet( 16))
            {
                // Items 2 and 6 are disabled for this message only; the other branches enable
                // them again for another message.
                menu.getItemWithID( 2).disable();
                menu.getItemWithID( 6).disable();
            }
            else
            {
                menu.getItemWithID( 2).enable();
                menu.getItemWithID( 6).enable();
            }
		}
		else
		{
            // Change to Reply/Save
			item = menu.getItemWithID( 2);
			item.setTitle( SMSResources.GetString( 19));		
			item.setEvent( this, 2, 0, null);
			item.setShortcut( 'R');
			
			item = menu.getItemWithID( 6);
			item.setTitle( SMSResources.GetString( 30));			
			item.setEvent( this, 4, 0, null);
			item.setShortcut( (char)0x08);
			
			menu.getItemWithID( 2).enable();
            menu.getItemWithID( 6).enable();
		}

		// Applied after the folder branches, so it overrides their enabling of item 2 and
		// retargets item 4 to event 27; another message gets items 3 to 5 back.
		if( mMessage.isTMobileVoicemailNotification())
		{
			menu.getItemWithID( 2).disable();
			menu.getItemWithID( 3).disable();
			menu.getItemWithID( 5).disable();
			item = menu.getItemWithID( 4);
			item.setTitle( SMSResources.GetString( 133));
			item.setEvent( this, 27, 0, null);			
		}
		else
		{
			menu.getItemWithID( 3).enable();
			menu.getItemWithID( 5).enable();
			item = menu.getItemWithID( 4);
			item.setTitle( mCallBackButton.getTitle());
			item.setEvent( this, 19, 0, null);
		}
		
		// Navigation follows the message's position: at index 4 in a folder of 5, previous (item
		// 8) is enabled and next (item 7) is disabled.
		menu.getItemWithID( 7).setEnabled( shouldEnableNextMessageMenuItem());
        menu.getItemWithID( 8).setEnabled( shouldEnablePreviousMessageMenuItem());
    }

	
	
	private final boolean shouldEnablePreviousMessageMenuItem()
	{
		// Do not allow navigation past the first message
		int index = mMessage.getFolder().eqIndexOf( mMessage);
		return (index > 0);
	}

	
	
	private final boolean shouldEnableNextMessageMenuItem()
	{
		// Do not allow navigation past the last message
		int index = mMessage.getFolder().eqIndexOf( mMessage);
		int size = mMessage.getFolder().size();
		// With a size of 5, indices 0 to 3 have a next message and index 4 is the last.
		return (index < (size-1));
	}


	//
	// eventKeyUp
	//
	public final boolean eventKeyUp(char key, Event event)
	{
	    // Space pages down and '@' pages up, both on key up and again on every key repeat;
	    // backspace is handled on key up only.
	    switch( key)
	    {
        case '\b':
            // The folder is compared by reference with the trash folder, so only the manager's own
            // trash instance takes this branch.
            if( mMessage.getFolder() == mFolderManager.getTrashFolder())
			{
			    // The message is already in the trash, so ask the app to remove it
			    sendEventToWindow( new Event( SMS.getInstance(), 30, 0, 0, mMessage));
			    hide();     // Hide this window.
			}
			else
			{
		        // Ask for the next message if there is one, otherwise send this one off and close.
                if( shouldEnableNextMessageMenuItem())
                    sendEventToWindow( new Event( SMS.getInstance(), 26, 0, 0, mMessage));
                else
                {
                    sendEventToWindow( new Event( SMS.getInstance(), 4, 0, 0, mMessage));
                    hide();     // Hide this window.
                }
	        }
			return true;
        case ' ':
			mScrollView.pageDown();
			return true;
        case '@':
			mScrollView.pageUp();
			return true;
	    }
	    return super.eventKeyUp( key, event);
	}
	


	//
	// eventKeyRepeat
	//
	public boolean eventKeyRepeat(char key, Event event)
	{
	    switch( key)
	    {        
        case ' ':
			mScrollView.pageDown();
			return true;
        case '@':
			mScrollView.pageUp();
			return true;
	    }
	    return super.eventKeyRepeat( key, event);
	}


	
	public boolean eventWidgetUp(int id, Event event)
	{
		// -7 and -5 are also consumed in eventWidgetDown, so only the release sends events 13 and
		// 14; -3 clears the new-message indication before hiding.
		switch(id)
		{
			case -7:
				sendEventToWindow(new Event(SMS.getInstance(), 13, 0, 0, null));
				return true;
			case -5:
				sendEventToWindow(new Event(SMS.getInstance(), 14, 0, 0, null));
				return true;
				
			case -3:
		        SMS.getInstance().setNewMessagesIndication(false);
				hide();
				return true;
		}
		return super.eventWidgetUp(id, event);
	}
	


	public final boolean eventWidgetDown(int id, Event event)
	{
		switch(id)
		{
			case -7:
			case -5:
				return true;	
		}
		return super.eventWidgetDown(id, event);
	}

	
	public boolean receiveEvent(Event event)
	{
		switch(event.type)
		{
			// Both timers deliver -26: the mark-read timer carries its message as the argument,
			// and the progress timer carries null.
			case -26:
				SMSMessageFolder	messageFolder;
				if (event.argument != null)
				{
					// mark read timer expired
					SMSMessageContainer message = (SMSMessageContainer) event.argument;
					
					message.isFlagSet( 2);
					// A message without a folder is not marked, but the timer reference is still
					// cleared.
					messageFolder = message.getFolder();
					if (messageFolder != null)
					{
						messageFolder.markMessageRead(message);
					}
					mMarkReadTimer = null;
				}
				else
				{
					// progress bar animation timer expired
					mProgressBar.advanceState();
					mProgressBar.invalidate();
				}
				return true;
				
			case 4000:
			case 4001:
			case 4002:
				// The subtitle is refreshed on every such event, but the views reload only when
				// the argument is the very object being shown, compared by reference.
				updateWindowSubtitle();
				SMSMessageContainer message = (SMSMessageContainer)event.argument;
				if (message == mMessage)
					setMessage( message);
				return true;
			
				
			case 1:
			case 2:
			case 3:
			case 4:
			case 13:
			case 14:
			case 18:
			case 19:
			case 23:
			case 27:
			case 30:
				// Forward the command with the current message to the app
			    // and close this window.
				sendEventToWindow( new Event( SMS.getInstance(), event.type, 0, 0, mMessage));
				hide();
				return true;
				
			// Unlike the commands above, the window stays open after this request.
			case 10:
				// Forward the call request with the message's phone number.
				sendEventToWindow( new Event( SMS.getInstance(), event.type, 0, 0, mMessage.getPhoneNumber()));
				return true;
				
			default:
				return super.receiveEvent(event);
		}
	}
	
	
	public void setMessage( SMSMessageContainer message)
	{
		// Stopping the pending timer means a message that is left before its timer fires is not
		// marked read by this window.
		if (mMarkReadTimer != null)
			mMarkReadTimer.stop();
		
		// Observation moves from the old message to the new one; the new registration is added at
		// the end of this method.
		if( mMessage != null)
		    mMessage.removeObserver( this);

	    mMessage = message;
		
		String name = message.getDisplayName();
		String number = message.getDisplayPhoneNumber();
		
		// A name that differs from its number shows both; for example, name "Office" and number
		// "5550100" give "Office (5550100)".
		if (!name.equals(number))
			name = new StringBuffer().append(name).append(" (").append(number).append(')').toString();
			
		mAddressField.setText(name);
		mAddressField.fitTextToWidth();
		mAddressField.invalidate();
		
		// Messages with stat 2 or 3 show no date; for any other stat, a null date shows empty
		// text.
		if( mMessage.getMessageStat() == 3 ||
			mMessage.getMessageStat() == 2)
		{
			mDateLabel.hide();
			mDateField.hide();
		}
		else
		{
			mDateLabel.show();
			mDateField.show();
            Date date = message.getDate();
            name = (date != null ? date.getDateString() + ' ' + date.getTimeString() : "");
			mDateField.setText(name);
		}

		mBodyTextBox.setText(mMessage.getDisplayBody());
		
		// The views are stacked in order: links under the body, then the reply and discard buttons
		// under the links. Each step uses the position set by the one before.
		Layout.positionBelow(mLinkView, mBodyTextBox, 0, 4);
		mLinkView.clearLinks();
		mLinkView.addLinksFromBuffer( mMessage.getDisplayBody());
		
		// Don't bother showing them if there's nothing to display
		if( mLinkView.getLinkCount() == 0 || mMessage.isTMobileVoicemailNotification())
			mLinkView.hide();
		else
			mLinkView.show();
			
		Layout.positionBelow(mReplyButton, mLinkView, 4);
		Layout.positionBelow(mDiscardButton, mLinkView, 4);
		// Short content pins the buttons to the bottom: in a window 200 high, a reply button that
		// ends at 150 is moved so its bottom is 199, and discard is aligned with it.
		if (mReplyButton.getFrame().bottom < getHeight() - 1)
		{
			mReplyButton.setBottom( getHeight() - 1);
			Layout.alignTop(mDiscardButton, mReplyButton);
		}
		// Recomputed after every move above, so the scroll range covers the final button
		// positions.
		mScrollView.calcBottom();
		
		// Sent messages get label 53, button title 20 and event 23; others get 47, 19 and event 2.
		// Discard sends 30 from the trash and 4 elsewhere.
		mAddressLabel.setText( mMessage.isInSentFolder() ? SMSResources.GetString( 53) : SMSResources.GetString( 47));
	    mReplyButton.setTitle( mMessage.isInSentFolder() ? SMSResources.GetString( 20) : SMSResources.GetString( 19));
	    int eventType = mMessage.isInSentFolder() ? 23 : 2;
	    mReplyButton.setEvent( new Event( this, eventType, 0, 0, null));
	    eventType = mMessage.isInTrash() ? 30 : 4;
	    mDiscardButton.setEvent( new Event( this, eventType, 0, 0, null));
	    
		// Show the message's position in its folder as the title
		int messageNumber = mMessage.getFolder().eqIndexOf(mMessage) + 1;
		int numberOfMessages = mMessage.getFolder().size();
		setTitle( StringFormat.fromRsrc( 131, Integer.toString( messageNumber), Integer.toString( numberOfMessages)));		
		
		// Voicemail notifications swap the call-back button for the voicemail button, disable
		// reply, and focus whichever of the two is visible.
		if (mMessage.isTMobileVoicemailNotification())
		{
			mVoicemailButton.show();
			mCallBackButton.hide();
			mReplyButton.disable();
			mScrollView.setFocusedChild(mVoicemailButton);
		}
		else
		{
			mVoicemailButton.hide();
			mCallBackButton.show();
			mReplyButton.enable();
			mScrollView.setFocusedChild(mCallBackButton);
		}
		
		// Italic address and date fonts plus the animated progress bar mark a message that is
		// still incomplete; a later change event reloads it through setMessage.
		if(!mMessage.hasAllMessageParts())
		{
			mAddressField.setFont(Font.findItalicSystemFont());
			mDateField.setFont(Font.findItalicSystemFont());
			
			// Not all parts have arrived yet, so start animating.
			mProgressBar.show();
			mProgressBarTimer.start();
		}
		else
		{
			mAddressField.setFont(Font.findSystemFont());
			mDateField.setFont(Font.findSystemFont());
			
			mProgressBar.hide();
			mProgressBarTimer.stop();
		}
		
		// Scrolls back to the top so a new message never opens at the previous message's scroll
		// position.
		mScrollView.setOrigin(0, 0);
		
        // Mark the message read after a short delay.
		mMarkReadTimer = new Timer(1000, false, this, mMessage);
		mMarkReadTimer.start();
		mMessage.addObserver(this);
	}
	

	private final void updateWindowSubtitle()
	{
		setSubTitle( StringFormat.fromRsrc( 
			125, 
			String.valueOf( mFolderManager.getSimUsageAsPercentage())));
	}


    
    /**
     * Registers with the folder manager for the life of the window; nothing shown removes that
     * observer.
     */
    public SMSReadWindow()
    {
        mFolderManager.addObserver( this);
        
    }
}
