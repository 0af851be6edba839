/*
 * Shows one mail message in a screen window and routes the reader's commands for it. The
 * constructor builds a scrolling ReadView child for the message and titles the window with the
 * message's position in its folder. adjustActionMenuState rebuilds the action menu from the folder
 * and message state each time it runs. Menu items, keys and title-bar widgets all end in a few
 * handlers that either act here (header toggle, delete warning) or copy the event onward with
 * sendEventToWindow, usually followed by an event of type 62 carrying this window.
 * mShowFullHeaders is the one piece of display state, shared by the menu, the toggle and every
 * refill of the view.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.util.format.StringFormat;

// ******************************************************************************************
// Class ReadWindow
// ******************************************************************************************
public class ReadWindow extends ScreenWindow implements
	EmailCommands,
	EmailResources,
	SystemStrings,
	EmailStrings,
	AppResources,
	BitmapIDs
{
	/**
	 * Child view that draws the message; after each content refill it is shown, focused and its
	 * scroll reset.
	 */
	ReadView mView;
	/**
	 * Message on display; its folder decides which menu items appear, and its position in that
	 * folder goes into the window title.
	 */
	MailBody mMail;
	/**
	 * Whether the view is filled with full headers; starts false and is flipped only by
	 * ToggleShowFullHeaders.
	 */
	boolean mShowFullHeaders;
	/**
	 * Move submenu, created at the end of the constructor and emptied and refilled on every
	 * adjustActionMenuState call, so that method must not run before construction finishes.
	 */
	Menu mMoveMenu;

	// **************************************************************************************
	public final void hide()
	// **************************************************************************************
	{
		// The child view is hidden before the window itself.
		mView.hide();

		super.hide();
	}

	// **************************************************************************************
	public void adjustActionMenuState()
	// **************************************************************************************
	{
		int index = 0;
		int end = 0;
		int total = 0;
		String folder;
		boolean isTrash, isSent, isDrafts;

		// The folder title is matched against exact, case-sensitive names; any other folder gets
		// the default reply and delete layout.
		folder = mMail.mFolder.getTitle();

		isTrash = (folder.equals("Trash"));
		isSent = (folder.equals("Sent"));
		isDrafts = (folder.equals("Drafts"));

		// rebuild the action menu
		Menu actionMenu = this.getActionMenu();
	
		// The menu is rebuilt from nothing on every call, so earlier items never pile up and each
		// label and enabled state reflects the message as it is now.
		actionMenu.removeAllItems();

		// New
		actionMenu.addItem (Email.GetInstance().getString(63), 3, 0, this, null)
		          .setShortcut('N');

		// separator
		actionMenu.addDivider();

		// reply items, or duplicate for sent mail
		if (isSent)
  		{
  		   // Sent mail gets a single item posting event 43 in place of the reply items.
  		   actionMenu.addItem (Email.GetInstance().getString(31), 43, 0, mMail, null);
  		}
		else
  		{
		   actionMenu.addItem (Email.GetInstance().getString(27), 5, 0, mMail, null)
		        	     .setShortcut('R');
		   
  	      // The extra reply item, event 57, is offered only when the message has a reply-to.
  	      if (mMail.HasReplyTo()) 
  	         actionMenu.addItem (Email.GetInstance().getString(29), 57, 0, mMail, null);

		   actionMenu.addItem (Email.GetInstance().getString(28), 6, 0, mMail, null)
		        	     .setShortcut('L');
		}
		// a checkbox
		actionMenu.addItem (Email.GetInstance().getString(30), 7, (mShowFullHeaders ? 1 : 0), mMail, null)
			       .setShortcut('J');
		
		// separator
		actionMenu.addDivider();

		// toggle read
		if (mMail.IsUnread())
	        actionMenu.addItem (Email.GetInstance().getString(35), 15, 0, mMail, this).
	        	        	   setShortcut('K');
		else
	        actionMenu.addItem (Email.GetInstance().getString(36), 15, 0, mMail, this).
	        	        	   setShortcut('K');

		// toggle headers
        actionMenu.addItem((mShowFullHeaders ? Email.GetInstance().getString(156) : Email.GetInstance().getString(155)), 23, 0, mMail, this);

		// separator
		actionMenu.addDivider();

		// contacts
	    MenuItem menuItem = actionMenu.addItem(Email.GetInstance().getString(32), 4, 0, mMail, mView);
	    // The contacts item is sent to mView rather than this window, so receiveEvent never sees
	    // event 4.
	    menuItem.setShortcut('@');
	    menuItem.setIcon(Bitmaps.get(-3000));
		
	    // move
		// rebuild the move menu
		mMoveMenu.removeAllItems();
		// The folder view fills the move submenu for this message with this window as listener.
		Email.GetInstance().GetFolderView().BuildMoveMenu(mMoveMenu, mMail, this, 1);
		mMoveMenu.enablePrefixHilite(true);
		MenuItem moveMenuItem = actionMenu.addItem(Email.GetInstance().getString(33));
		moveMenuItem.setShortcut('O');
		moveMenuItem.addSubMenu(mMoveMenu);

		// if we are in the outbox, the move feature isn't available
		if (isSent || isDrafts)
		{
		   // In Sent and Drafts the move item is disabled unless the message has flag 1024 set; in
		   // every other folder it stays enabled.
		   if (!mMail.GetFlag(1024))
		      moveMenuItem.disable();
		}

		// delete or del perm
		if (isTrash)
		{
	        // In Trash the item posts event 39, which opens the delete warning instead of deleting
	        // at once; elsewhere event 37 is posted and forwarded by receiveEvent.
	        menuItem = actionMenu.addItem(Email.GetInstance().getString(70), 39, 0, mMail, this);
		}
		else
		{
	        menuItem = actionMenu.addItem(Strings.get(-9061), 37, 0, mMail, this);
		}
        // Backspace, char 8, is the shortcut, the same key eventKeyUp treats as delete.
        menuItem.setShortcut((char) 8);

		// separator
		actionMenu.addDivider();

        // next, prev messages
	    menuItem = actionMenu.addItem(Strings.get(-9163), 13, 0, null, this);
	    menuItem.setShortcut((char) 4);
	    // Next and previous are enabled from the same application checks that NextMessage and
	    // PreviousMessage make before acting.
	    menuItem.setEnabled(Email.GetInstance().ShouldEnableNextMessageMenuItem());
	    
	    menuItem = actionMenu.addItem(Strings.get(-9204), 14, 0, null, this);
	    menuItem.setShortcut((char) 3);
	    menuItem.setEnabled(Email.GetInstance().ShouldEnablePreviousMessageMenuItem());
	}

	// **************************************************************************************
	public void ToggleShowFullHeaders()
	// **************************************************************************************
	{
		// The flag is flipped first so AddContents rebuilds the view with the new setting.
		mShowFullHeaders = ! mShowFullHeaders;
		
		// Refill, show, focus and scroll reset follow the same order used by RedisplayBody and the
		// constructor.
		mView.AddContents(mShowFullHeaders);
		mView.show();
		setFocusedChild(mView);
		mView.SetScroll();
	}
	
    // **************************************************************************************
    public void RedisplayBody()
    // **************************************************************************************
    {
    	// Nothing is refilled while the window is hidden; the current header setting is kept, not
    	// flipped.
    	if (this.isVisible())
    	{
    		mView.AddContents(mShowFullHeaders);
    		mView.show();
    		setFocusedChild(mView);
    		mView.SetScroll();
    	}
    }
    
    // **************************************************************************************
    public void NextMessage()
    // **************************************************************************************
    {
       // With no next message a sound plays and nothing is sent; otherwise event 13 is forwarded,
       // then event 62 carrying this window.
       if (Email.GetInstance().ShouldEnableNextMessageMenuItem() == false)
       {
          Meta.play(1879048202);
       }
       else
       {
          sendEventToWindow(new Event(13));
          sendEventToWindow(new Event(62, 0, 0, this));
       }
    }

    // **************************************************************************************
    public void PreviousMessage()
    // **************************************************************************************
    {
       // Same pattern as NextMessage, forwarding event 14.
       if (Email.GetInstance().ShouldEnablePreviousMessageMenuItem() == false) 
       {
          Meta.play(1879048202);
       }
       else
       {
          sendEventToWindow(new Event(14));
          sendEventToWindow(new Event(62, 0, 0, this));
       }
    }
    
    // **************************************************************************************
    public void NextUnreadMessage()
    // **************************************************************************************
    {
       // A null result means no unread message follows, and only a sound plays.
       MailBody nextMailBody = Email.GetInstance().GetFolderView().FindNextUnread();
       
       if (nextMailBody == null)
       {
          Meta.play(1879048202);
       }
       else
       {
          // Event 65 carries the found message as its argument, then event 62 follows for this
          // window.
          sendEventToWindow(new Event(65, 0, 0, nextMailBody));
          sendEventToWindow(new Event(62, 0, 0, this));
       }
    }

    // **************************************************************************************
    public void PreviousUnreadMessage()
    // **************************************************************************************
    {
       // Mirror of NextUnreadMessage using FindPrevUnread.
       MailBody prevMailBody = Email.GetInstance().GetFolderView().FindPrevUnread();
       
       if (prevMailBody == null)
       {
          Meta.play(1879048202);
       }
       else
       {
          sendEventToWindow(new Event(65, 0, 0, prevMailBody));
          sendEventToWindow(new Event(62, 0, 0, this));
       }
    }

	// **************************************************************************************
	public boolean receiveEvent(Event event)
	// **************************************************************************************
	{
		// Handled types return true so the base window never sees them; any other type falls
		// through to super.receiveEvent.
		switch (event.type)
		{
		case 23:
			// toggle full headers
			this.ToggleShowFullHeaders();
			return true;
		
		case 3:
		case 13:
		case 14:
		case 37:
		case 56:
			{
				// A copy is forwarded with its listener cleared, leaving the received event
				// unchanged; for each of these types event 62 with this window follows.
				event = new Event(event);
				event.setListener(null);
				sendEventToWindow(event);
				sendEventToWindow(new Event (62, 0, 0, this));
			}
			return true;
		
		case 15:
			// Before the read-state toggle is passed on, the view is told not to mark the message
			// read when displayed; unlike the cases above, no event 62 follows.
			mView.DontMarkReadWhenDisplayed();
			event = new Event(event);
			event.setListener(null);
			sendEventToWindow(event);
			return true;
			
        case 32:
        {
           // Only data value 1 is acted on, by retyping the copy to 40 before forwarding; any
           // other value is consumed with no action.
           if (event.data == 1)
           {
              event = new Event(event);
              event.setListener(null);
              event.type = 40;
              sendEventToWindow(event);
              sendEventToWindow(new Event(62, 0, 0, this));
           }
        }
            return true;
        
		case 38:

			// Event 38 comes from the delete warning's control 1 with data 1 and the message as
			// argument; a sound plays before the copy is forwarded.
			Meta.play(1879048283);

			// pass the delete on
			event = new Event(event);
			event.setListener(null);
			sendEventToWindow(event);

			sendEventToWindow(new Event(62, 0, 0, this));

			return true;
			
		case 39:
			// The argument must be a MailBody; the Trash delete item supplies mMail.
			this.WarnDeleteMessage((MailBody) event.argument);
			return true;
		
		case 53:
			this.RedisplayBody();
			return true;
		}
		
		return super.receiveEvent(event);
	}

	// **************************************************************************************
	public final boolean eventKeyUp(char key, Event event)
	// **************************************************************************************
	{
		switch(key)
		{
		case '\b':
			// With modifiers equal to 1, backspace only plays a sound and deletes nothing.
			if (event.modifiers == 1)
				Meta.play(1879048194);
			else
			{
				// In Trash, backspace asks for confirmation; elsewhere it plays a sound and posts
				// event 37 for mMail followed by event 62, matching the non-Trash delete item.
				if (mMail.GetCurrentFolder().equals("Trash"))
				{
					WarnDeleteMessage(mMail);
				}
				else
				{
					Meta.play(1879048283);
					sendEventToWindow(new Event(37, 0, 0, mMail));
		        	sendEventToWindow(new Event (62, 0, 0, this));
				}
				
			}
			
			return true;
			
		case 'H':
		case 'h':
			// Either case of H toggles the headers.
			this.ToggleShowFullHeaders();
			return true;
		}

		return super.eventKeyUp(key, event);
	}

    // **************************************************************************************
    public boolean eventWidgetUp(int type, Event event)
    // **************************************************************************************
    {
        // Widget -7 moves forward and -5 back; with modifiers equal to 1 both switch to the
        // unread-only variants.
        switch (type)
        {
        case -7:

	       if (event.modifiers == 1)
       	      this.NextUnreadMessage();
	       else
	          this.NextMessage();

	       return true;
        
        case -5:

	       if (event.modifiers == 1)
	          this.PreviousUnreadMessage();
	       else
	          this.PreviousMessage();

    	   return true;
    	   
        case -3:
        	// clear the pending icon on the way out
        	Email.GetInstance().SetPendingIconState(false);
        	// hide also hides the child view before the window.
        	this.hide();
        	
        	return true;
        }
        
        return super.eventWidgetUp(type, event);
    }

    // **************************************************************************************
	private final void WarnDeleteMessage(MailBody body)
	// **************************************************************************************
	{
   	   // Alert resource 265 is tied to this window, and only its control 1 is given an event: type
   	   // 38, data 1, with the message to delete.
   	   AlertWindow deleteWarning = Email.GetInstance().getAlert(265, this);
   	   deleteWarning.setEventForControlWithID(1, new Event(38, 0, 1, body));
	   deleteWarning.show();
	}

	// **************************************************************************************
	public ReadWindow(MailBody mail)
	// **************************************************************************************
	{
		// The message is stored first because the title, the subtitle check and the view all read
		// it.
		this.mMail = mail;
		mShowFullHeaders = false;

		this.setIcon(Email.GetInstance().getBitmap(-1005));
		this.setBackgroundColor(mStyle.getColor(28));

		// title the window
		this.setTitle(StringFormat.fromRsrc(158,
								   EmailUtils.GetFolderDisplayName(mail.GetCurrentFolder()),
								   String.valueOf(mMail.mFolder.eqIndexOf(mail) + 1),
								   String.valueOf(mMail.mFolder.size())));

		// show usage if it is above 75% or sizes are to be shown
        int usage = EmailUtils.GetUsagePercentage();
        // The subtitle from resource 45 shows the usage percentage when it exceeds 75 (80 shows,
        // 75 does not) or whenever sizes are to be shown.
        if (usage > 75 || MailPrefs.ShowSizes())
        {
           this.setSubTitle(StringFormat.fromRsrc(45, String.valueOf(usage)));
        }

		// put a view in
		mView = new ReadView();
		// The view's actual size is the whole window, its visible size its own width and height,
		// and a scrollbar covers any overflow.
		mView.setPosition (0, 0);
		mView.setActualSize (this.getWidth(), this.getHeight());
		mView.setSize (mView.getWidth(), mView.getHeight());
		mView.setHasScrollbar(true);

		// don't mark sent mail read when it is displayed
		if ("Sent".equals(mMail.mFolder.getTitle()))
		{
		    // For Sent mail this is set before Init and AddContents run, so the message stays as
		    // it was when displayed.
		    mView.DontMarkReadWhenDisplayed();
		}

		// The view is attached before Init and AddContents fill it.
		this.addChild(mView);

		mView.Init(mMail);

	    // The first fill uses brief headers, since mShowFullHeaders was set false above.
	    mView.AddContents(mShowFullHeaders);
		mView.show();
		setFocusedChild(mView);
		mView.SetScroll();
		
		// build the move menu
		mMoveMenu = new Menu("Move");
	}
};
