package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.ui.ActiveListView;
import danger.ui.AlertWindow;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.util.ActiveList;
import danger.util.ActiveList$Delegate;

/**
 * Keeps four view lists over the call log: all calls plus outgoing, missed and incoming. Each item
 * sits in "all" and in exactly one of the others.
 */
class CallLogWindow extends PhoneSecondaryWindow implements Resources, BitmapIDs, TelephoneEvents,
    ActiveList$Delegate
{
	/**
	 * The filter event numbers double as the values of mFilterMode.
	 */
	static final int kEventCallAgain = 1;
	static final int kEventFilterAll = 3;
	static final int kEventFilterIncoming = 4;
	static final int kEventFilterOutgoing = 5;
	static final int kEventFilterMissed = 6;
	static final int kEventClear = 7;
	static final int kEventSpeedDial = 9;
	static final int kEventEditSpeedDial = 10;
	
	ActiveList mViewItems_AllCalls;
	ActiveList mViewItems_MissedCalls;
	ActiveList mViewItems_IncomingCalls;
	ActiveList mViewItems_OutgoingCalls;
	
	MyActiveListView mListView;
	
	CallLog mCallLog;

	int mFilterMode;
	
	// List view that paints the call log items
	static class MyActiveListView extends ActiveListView
	{
		final CallLogWindow mWindow;
		
	    /**
	     * Shows a message picked by the current filter. Unknown modes use the "all" text.
	     */
	    protected void paintEmptyList(Pen pen, int width, int height)
	    {
	        String message;
	        
	        switch(mWindow.mFilterMode)
	        {
	            case kEventFilterIncoming:
	                message = Telephone.sMe.getString(185);
	                break;
	            case kEventFilterOutgoing:
	                message = Telephone.sMe.getString(186);
	                break;
	            case kEventFilterMissed:
	                message = Telephone.sMe.getString(187);
	                break;
	            case kEventFilterAll:
	            default:
	                message = Telephone.sMe.getString(188);
	                break;
	            }
	        
	        Font font = Font.findBoldSystemFont(); // TODO: get from resources class instead
	        pen.setColor(mStyle.getTextColor(true, false));
	        pen.setFont(font);
	        // Centred text, e.g. width 240 and text width 100 give x = 70.
	        pen.drawText((width-font.getWidth(message))/2,
	                            (height+font.getAscent())/2, /* y 0 */
	                            message);
	    }
	    
	    
	    /**
	     * Row layout: icon at the left, top line and bottom line after it. Duration and date are
	     * right aligned, and the label follows the bottom line.
	     */
	    protected void paintItemLine(Pen pen, int x0, int y0, int x1, int y1, boolean selected, Object itemObj)
	    {
	        int width = x1-x0;
	        int height = y1-y0;

	        // get the fonts TODO: move this to the resources class?
            Font boldFont = Font.findBoldSystemFont();
            Font regularFont = Font.findSystemFont();
            Font labelFont = Font.findBoldSystemFont(); //todo: change to uncolored vers
            
            int topLineColor = mStyle.getLabelColor(true, selected);
            int secondLineColor = mStyle.getLabelColor(true, selected);
            int bottomLineColor = mStyle.getLabelColor(false, selected);

	        int topLineY = y0+boldFont.getAscent();
	        int bottomLineY = y0+height-boldFont.getDescent();
	        
            CallLogViewItem item = (CallLogViewItem)itemObj;
	        // Same 6 px offset plus icon width that the window takes off when computing
	        // sTextWidth, so the truncation widths match.
	        int textX = 6+item.mCallLogBitmap.getWidth();

            // draw the selection if selected
            if(selected)
            {
                pen.setColor(mStyle.getColor(30));
                pen.fillRoundRect(x0,y0,x1,y1,2,2);
            }
            
            // draw the bitmap
            pen.drawBitmap(CallLogViewItem.kBitmapPad,
                           y0+(height-item.mCallLogBitmap.getHeight())/2,
                           item.mCallLogBitmap);

        
	        // draw the top line
	        pen.setFont(boldFont);
	        pen.setColor(topLineColor);
	        pen.drawText( textX, topLineY, item.mTopLine);
	        
            // Draw the stuff on the right hand side
	        pen.setFont(regularFont);
            pen.setColor(secondLineColor);
	        // Right aligned by subtracting the cached width from the row width. The duration is
	        // empty and 0 wide for state 5 calls.
	        pen.drawText(width-item.mDurationWidth, topLineY, item.mDuration);
	        pen.drawText(width-item.mDateWidth, bottomLineY, item.mDateString);
            
            // Draw the second line
            String bottomLine = item.mBottomLine;
	        pen.drawText(textX, bottomLineY, bottomLine);
	        
	        // draw the label to the right of the second line
	        pen.setFont(labelFont);
            pen.setColor(bottomLineColor);
            String bottomLineLabel = item.mBottomLineLabel;
	        // The label offset is 0 and the label empty when it was dropped, so this draws nothing
	        // visible.
	        pen.drawText(textX+item.mBottomLineLabelY, bottomLineY, bottomLineLabel);

	    }

		/**
		 * Places the call again and closes the window, or plays a sound when the call cannot be
		 * repeated.
		 */
		protected void itemActivated(Object item)
		{
			// call the item back if possible, otherwise beep
			CallInfo info = ((CallLogViewItem)item).mInfo;
            if( info.CanCallAgain() )
            {
                info.CallAgain();				
			    mWindow.hide();
            }
            else
            {
			    Meta.play(1879048194);
            }
		}
		
	    // Exposes the content width so the window can calculate
        // where the text of the items starts and ends.
        int getContentWidthAccessible()
        {
            // getContentWidth is protected; this lets the window read it when setting sTextWidth.
            return(getContentWidth());
        }
        
        MyActiveListView(CallLogWindow window) { mWindow = window; }
	}
    
	/**
	 * Newest items go to the front of "all" and of one sublist. Outgoing is tested before state 5,
	 * so an outgoing call never lands in the missed list.
	 */
	private final void AddViewItem(CallInfo info)
	{
        // I'd like to make this if less big, by making a 'ViewEntry' class created from
	    // from CallEntry and have it register itself for update events.
	    
	    // create the viewitem
	    CallLogViewItem item = new CallLogViewItem(info);

	    // add the view item to the appropriate list(s)
	    mViewItems_AllCalls.insertItemAt(item, 0);
	    
	    if(item.mInfo.IsOutgoing())
	    {
	        mViewItems_OutgoingCalls.insertItemAt(item, 0);
	    }
	    else if(item.mInfo.mCallState == 5)
	    {
	        mViewItems_MissedCalls.insertItemAt(item, 0);
	    }
	    else // incoming call
	    {
	        mViewItems_IncomingCalls.insertItemAt(item, 0);
	    }	        
	}

	/**
	 * Unknown filter modes fall back to the full list and its title.
	 */
	void FilterModeChanged()
	{
	    // switch to the appropriate viewlist for the selected filter, update title
	    switch(mFilterMode)
	    {
	    case kEventFilterIncoming:
	        mListView.setList(mViewItems_IncomingCalls);
	        setTitle(Telephone.sMe.getString(183));
	        break;
	    case kEventFilterOutgoing:
            mListView.setList(mViewItems_OutgoingCalls);
            setTitle(Telephone.sMe.getString(184));
            break;
        case kEventFilterMissed:
            mListView.setList(mViewItems_MissedCalls);
            setTitle(Telephone.sMe.getString(163));
            break;
	    case kEventFilterAll:
	    default:
            mListView.setList(mViewItems_AllCalls);
            setTitle(Telephone.sMe.getString(182));
            break;
	    }
	    
        invalidate();

    }

	public boolean eventWidgetUp(int widgetID, danger.app.Event event)
	{
		switch(widgetID)
		{
			// Widget -3 closes the window; every other widget goes to the superclass.
			case -3:
			{
				hide();
				return(true);
			}
		}
		return(super.eventWidgetUp(widgetID, event));
	}
	
    /**
     * Rebuilt from scratch each time so it reflects the focused item. Items that do not apply are
     * added disabled rather than left out, which keeps the menu layout fixed.
     */
    public void adjustActionMenuState()
    {

        Menu menu = getActionMenu();

        // clear menu
        menu.removeAllItems();

        // get the currently selected item, and it's associated call
        CallLogViewItem viewItem = (CallLogViewItem)mListView.getFocusedItem();
        CallInfo call = (viewItem != null)?((CallLogViewItem)viewItem).mInfo:null;
        
        MenuItem menuItem;
        
        if(call != null && call.mPhoneNumber != null)
        {
            if(call.IsOutgoing())
            {
                menuItem = menu.addItem(Telephone.sMe.getString(168), kEventCallAgain,
                                                0, null, this);
                                                
                menuItem.setShortcut('P');
                
                // Calling back is disabled while any call is in progress.
                if(PhoneController.GetPhoneController().GetCountInProgressCalls() > 0)
                    menuItem.disable();
            }
            else
            {
                menuItem = menu.addItem(Telephone.sMe.getString(176), kEventCallAgain,
                        0, null, this);
                
                if(PhoneController.GetPhoneController().GetCountInProgressCalls() > 0)
                    menuItem.disable();

            }
        }
        else
        {
            // disabled callagain menu item
            menuItem = menu.addItem(Telephone.sMe.getString(168), kEventCallAgain,
                        0, null, this);
            menuItem.disable();
            menuItem.setShortcut('P');
        }
        
        menu.addDivider();

        // Contact actions need a number and are not offered for voicemail. Edit sends the number;
        // add sends the whole CallInfo to the application.
        if(call != null && call.mPhoneNumber != null && !call.mIsVoiceMail)
        {
            // is there already contact info associated with the item
            if(call.HasContactInfo())
            {
                // if so, edit the existing contact
                menuItem = menu.addItem( Telephone.sMe.getString(178), 4,
                                    0, call.mPhoneNumber, Telephone.sMe);
                menuItem.setShortcut('E');
            }
            else
            {
                // if not, add to contacts menu item.
                menuItem = menu.addItem( Telephone.sMe.getString(177), 6,
                                    0, call, Telephone.sMe);
                menuItem.setShortcut('@');
                menuItem.setIcon(Bitmaps.get(-3000));
            }
        }
        else
        {
            // add a disabled version of the menu item
            menuItem = menu.addItem( Telephone.sMe.getString(178));
            menuItem.disable();
            menuItem.setShortcut('E');
            
        }    
        
        //
        // Speed dial options
        //
        if(call != null && call.mPhoneNumber != null && !call.mIsVoiceMail
            && SpeedDialInfo.FindByNumber(call.mPhoneNumber) != null )
        {
            // Change (editing) the speed dial of this number
            menuItem = menu.addItem(Telephone.sMe.getString(216), kEventEditSpeedDial,
                     0, null, this);   
        }
        else
        {
            // Add a speed dial using this number
            menuItem = menu.addItem(Telephone.sMe.getString(217), kEventSpeedDial,
                     0, null, this);
            menuItem.setShortcut('N');
            
            // Adding is disabled with no focused call, no number, voicemail, or no free slot.
            if(call == null // Speed dialing off an existing call
               || call.mPhoneNumber == null || call.mIsVoiceMail  // Not if it's private or voicemail
               || !SpeedDialInfo.AvailableSlots() )    
                menuItem.disable();
        }

        menu.addDivider();

        // submenu for the call filter
        menuItem = menu.addItem(Telephone.sMe.getString(179), 0, 0, null, null);
        menuItem.setShortcut('D');

        Menu subMenu = new Menu(Telephone.sMe.getString(179));
        menuItem.addSubMenu(subMenu);
        
        // add the items to the submenu
        menuItem = subMenu.addItem(Telephone.sMe.getString(180), kEventFilterAll, -1, null, this);
        // The check mark follows the current filter mode.
        menuItem.setMarked(mFilterMode == kEventFilterAll);
        menuItem.setShortcut('0');

        menuItem = subMenu.addItem(Telephone.sMe.getString(171), kEventFilterIncoming, 0, null, this);
        menuItem.setMarked(mFilterMode == kEventFilterIncoming);
        menuItem.setShortcut('1');

        menuItem = subMenu.addItem(Telephone.sMe.getString(172), kEventFilterOutgoing, 0, null, this);
        menuItem.setMarked(mFilterMode == kEventFilterOutgoing);
        menuItem.setShortcut('2');
        
        menuItem = subMenu.addItem(Telephone.sMe.getString(173), kEventFilterMissed, 0, null, this);
        menuItem.setMarked(mFilterMode == kEventFilterMissed);
        menuItem.setShortcut('3');
        
        // call log options
        menuItem = menu.addItem(Telephone.sMe.getString(181), kEventClear, 0, null, this);
        
        // Clearing is disabled when the log is empty.
        if(mViewItems_AllCalls.size() == 0)
            menuItem.disable();  
    }

    /**
     * Filter events set the mode directly from the event type, so those constants must stay
     * distinct from the other event numbers here.
     */
    public boolean receiveEvent(danger.app.Event event)
    {
        switch(event.type)
        {
        case kEventSpeedDial:
        {
            // If there is a call we pass as much info as possible to the dialog
            CallLogViewItem item = (CallLogViewItem)mListView.getFocusedItem();
            SpeedDialDialog dl;
            
            // With no focused item the dialog opens blank.
            if(item != null)
                dl = new SpeedDialDialog(item.mInfo);
            else
                dl = new SpeedDialDialog();
            dl.show();                
            
            return(true);
        }
        case kEventEditSpeedDial:
        {
            CallLogViewItem item = (CallLogViewItem)mListView.getFocusedItem();
            if(item != null && item.mInfo.mPhoneNumber != null)
            {
                 // Looked up again rather than relying on the menu state, since the speed dial may
                 // have gone in between.
                 SpeedDialInfo info = SpeedDialInfo.FindByNumber(item.mInfo.mPhoneNumber);
                 if(info != null)
                 {
                     SpeedDialDialog dl = new SpeedDialDialog(info);
                     dl.show();
                 }
            }
            return(true);
        }
        case kEventCallAgain:
        {
            // TODO: I'm a little confused by cancellaiton and the return case
            CallLogViewItem item = (CallLogViewItem)mListView.getFocusedItem();
            if( item != null )
            {
                CallInfo call = item.mInfo;
                if(call.CanCallAgain())
                {
                    call.CallAgain(); // can cancel
                }
            }
            // The window closes even when nothing was called.
            hide();
            return(true);
        }

        case kEventFilterIncoming:
        case kEventFilterOutgoing:
        case kEventFilterAll:
        case kEventFilterMissed:
        {
            mFilterMode = event.type;
            FilterModeChanged();
            return(true);
        }

        case kEventClear:
        {
            // come up with an alert box for clear
            Telephone.sMe.showAlert(263, this);
        
            // Clearing happens only through the alert's reply, not here.
            return( true );
        }
        
        // Clears the log, then reapplies the filter to reset the list and repaint.
        case 32770:
        {
            CallLog.GetCallLog().ClearCallLog();
            FilterModeChanged();
            return(true);
        }
        
        case 32769:
        {
            // dismiss the view since we're done with it
            AlertWindow alert = (AlertWindow)event.argument;
            // The alert arrives as the event argument and is hidden here.
            alert.hide();
            return(true);
        }
        }
        return(super.receiveEvent(event));
    }

    // ---------------------------------------------------------------------------------------------
    // Event notification from call log, update the ui accordingly
    ///
    public void onItemAdded(ActiveList list, Object obj, int i)
    {
        // add the view item to the app listbox
        AddViewItem((CallInfo)obj);
    }
    
    /**
     * Only index 0 of the log may go. The view lists hold the log in reverse order, so log index 0
     * is the last item of each view list.
     */
    public void onItemRemoved(ActiveList list, Object item, int index)
    {                
        // HOWEVER: the call log only deletes the 0th record at the moment, so assert
        if(index != 0)
        {
            DebugUtils.Assert(false, "Only the 0th item can be removed from the call log!");
        }
        
        // get the removed item
        int childListIndex = (mViewItems_AllCalls.size()-1);
        // Taken before removal so the sublists can be matched by identity.
        CallLogViewItem viewItem = (CallLogViewItem)mViewItems_AllCalls.getItem(childListIndex);
        
        // remove from the viewitem from the alllist
        mViewItems_AllCalls.removeItemAt(mViewItems_AllCalls.size()-1);
        
        // remove from the sublist
        if(mViewItems_OutgoingCalls.size() > 0 && 
         mViewItems_OutgoingCalls.getItem(mViewItems_OutgoingCalls.size()-1) == viewItem )
        {
            mViewItems_OutgoingCalls.removeItemAt(mViewItems_OutgoingCalls.size()-1);
        }
        else if(mViewItems_MissedCalls.size() > 0 && 
            mViewItems_MissedCalls.getItem(mViewItems_MissedCalls.size()-1) == viewItem )
        {
            mViewItems_MissedCalls.removeItemAt(mViewItems_MissedCalls.size()-1);
        }
        else
        {
            // Anything not at the tail of outgoing or missed is taken to be the tail of incoming.
            mViewItems_IncomingCalls.removeItemAt(mViewItems_IncomingCalls.size()-1);
        }
    }
    

    /**
     * Each view item listens to its own CallInfo, so nothing is done here.
     */
    public void onItemUpdated(ActiveList list, Object item, int index)
    {} // not needed (NOTE: ViewItems should handle the update event)
    
    
    public void onItemsReordered(ActiveList list)
    {        
        DebugUtils.Assert(false, "Call Log cannot be reordered!");
    }
    
    /**
     * All four lists share the same items, so all of them are emptied together.
     */
    public void onRemoveAllItems(ActiveList list)
    {
        // clear the viewlists
        mViewItems_AllCalls.removeAllItems();
        mViewItems_MissedCalls.removeAllItems();
        mViewItems_OutgoingCalls.removeAllItems();
        mViewItems_IncomingCalls.removeAllItems();
    }
    //
    // ---------------------------------------------------------------------------------------------


    CallLogWindow()
	{
	    this.setTitle(Telephone.sMe.getString(182));
        this.setIcon(Telephone.sMe.mIcon_Small);
        
        // Create the four viewlists, each one might different subsets of the call log
        mViewItems_AllCalls = new ActiveList();
        mViewItems_MissedCalls = new ActiveList();
        mViewItems_IncomingCalls = new ActiveList();
        mViewItems_OutgoingCalls = new ActiveList();

        // Setup the listview for the log
        mListView = new MyActiveListView(this);
        this.addChild(mListView);
        
        // make big rectangular as usual 
        mListView.setSize(this.getWidth(),this.getHeight());// full screen
        // show the list
        mListView.show();
        
        mListView.setHasBorder(true);
        // Two lines of bold text per row, e.g. ascent 10 and descent 3 give 26 px.
        mListView.setItemHeight((Font.findBoldSystemFont().getAscent()
                +Font.findBoldSystemFont().getDescent())*2);
        mListView.setHasScrollbar(true);
        setFocusedChild(mListView);
        
        // For this control the data delegate is passd as the list of data to
        // link to
        mCallLog = CallLog.GetCallLog(); 

        // caldulate the width of a list view, when it become layed out we can use this
        // width to figure out where certian stuff should be.
        // on text width...TODO: should use scrollbar size tells us how big scollbar is, but its private
        CallLogViewItem.sTextWidth = 
                mListView.getContentWidthAccessible()
                -6
                -PhoneBitmaps.Get(5).getWidth();

        // populate the four viewlists
        ActiveList calls = mCallLog.GetElements();
        // sTextWidth was set above before any view item exists. Walking the log from the end fills
        // the lists in reverse, matching AddViewItem's inserts at the front.
        for(int i = calls.size()-1; i >= 0; i--)
        {
            // create a viewitem for this item
            CallLogViewItem item = new CallLogViewItem((CallInfo)calls.getItem(i));
            
            mViewItems_AllCalls.addItem(item);
            
            if(item.mInfo.IsOutgoing())
            {
                mViewItems_OutgoingCalls.addItem(item);                
            }
            else if(item.mInfo.mCallState == 5)
            {
                mViewItems_MissedCalls.addItem(item);
            }
            else // not missed, outgoing
            {
                mViewItems_IncomingCalls.addItem(item);
            }
        }
                
        // listen to the call log for changes
        mCallLog.setDelegate(this);
        // set the initial filter
        mFilterMode = kEventFilterAll;

        // set the main list we're interested in
        FilterModeChanged();

    }

}
