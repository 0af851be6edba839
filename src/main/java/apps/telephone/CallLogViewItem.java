package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Font;
import danger.util.ActiveObject;
import danger.util.ActiveObject$Delegate;
import danger.util.StringUtils;

//---------------------------------------------------------------------------------------------------

// !!!: should get most of this stuff from CallInfo when lazy loading going on
// - Represents an entry in the call log
class CallLogViewItem extends Listener implements ActiveObject, Resources
{
    /**
     * Horizontal gaps in pixels between fields of a row. kBitmapPad is also the x at which the
     * row's icon is drawn.
     */
    static final int kBottomFieldPad = 7;
    static final int kFieldPad = 14;
    static final int kBitmapPad = 3;
    static final int kTopLinePad = 50;
    
    /**
     * Must be set before any item is built, since updateFromInfo truncates text against it.
     */
    static int sTextWidth; // is calculated in CallLogWindow ()

	/**
	 * Event type this item registers with its CallInfo for change notices.
	 */
	static final int kEventCallInfoChanged = 1;
	
	// we's only data is the CallInfo associated with the object
	// and the layout resources we get from the ListView
	CallInfo mInfo;

    // the 'cached' display parameters
	String mTopLine; // either name, or first name, or 'private', or formatted phone
	int mDurationWidth;
	String mDuration; // 2 mins etc..
	String mDateString; // Today, 10 ams etc..
    int mDateWidth;
	String mBottomLine; // empty or formatted phone
	String mBottomLineLabel; // empty or label eg "cell"
    /**
     * An x offset from the text start, not a y: the label is drawn at textX plus this value. It is
     * 0 when there is no label.
     */
    int mBottomLineLabelY;
	Bitmap mCallLogBitmap;

    // !!!: should probably go elsewhere
    private static final String ToStringLeadingZero(int num)
    {
        // Pads minutes to two digits, e.g. 5 gives "05" and 12 stays "12".
        String str = "";
        if(num < 10) str += "0"+num;
        else str += num;
        return str;

    }
    // !!!: should probably go elsewhere
    private static final String FormatDateString(Date date)
    {
        // Calls from the current day or the day before get string 174 or 175 in front of the time.
        // Older calls get the short date. The time part starts with a space so it follows either
        // prefix.
        Date now = new Date();
        String timeString = " "+date.get12HourString()+":"
                +ToStringLeadingZero(date.getMinutes())+date.getAMPMString();
        if(date.getDaysBetween(now) == 0) // 0 == same date, 1 == yesterdays date
            return (Telephone.sMe.getString(174)+timeString);
        else if(now.getDaysBetween(date) == 1)
            return (Telephone.sMe.getString(175)+timeString);
        else
            return (date.getShortDateString()+timeString);
    }

    // update the cached parameters from the info
	void updateFromInfo()
	{
        // Get the info I need to display stuff
        Font boldFont = Font.findBoldSystemFont();
        Font regularFont = Font.findSystemFont();
        Font labelFont = Font.findBoldSystemFont(); //todo: change to uncolored vers

        // get the bitmap
        if(mInfo.IsIncoming() && mInfo.mCallState == 5)
        mCallLogBitmap = PhoneBitmaps.Get(5);
        else if(mInfo.IsIncoming())
        mCallLogBitmap = PhoneBitmaps.Get(3);
        else mCallLogBitmap = PhoneBitmaps.Get(4);

        // Width left for the top line after the duration and its padding are taken from the row.
        int remainingWidth; // The width remaining for top line after other fields drawn
        
        // Setup the duration text. missed call two minute duration is rediculous.
        if(mInfo.mCallState == 5)
        {
            // Calls in state 5 show no duration, so the top line may use the full text width.
            mDuration = "";
            mDurationWidth = 0;
            remainingWidth = sTextWidth;
        }
        else {
            mDuration = mInfo.GetDurationAsString();
            mDurationWidth = regularFont.getWidth(mDuration);
            // E.g. sTextWidth 200 with a 30 px duration leaves 200 - 50 - 30 = 120 px for the top
            // line.
            remainingWidth = sTextWidth - kTopLinePad-regularFont.getWidth(mDuration);
        }

        // Do the top line, the top line is the thing to call back. if it has a name we use
        // that, otherwise either "private" or the formatted phone number
        if(mInfo.mIsVoiceMail)
            mTopLine = Telephone.sMe.GetVMAlphaTag();
        else if(mInfo.mEntryName != null)
            mTopLine = mInfo.mEntryName;
        else if(mInfo.mPhoneNumber != null)
            mTopLine = PhoneNumberFormatter.formatPhoneNumber(mInfo.mPhoneNumber);
        else
            mTopLine = Telephone.sMe.getString(97);
        // Cut to fit beside the duration. The caller falls back through voicemail tag, contact
        // name, formatted number, then string 97.
        mTopLine = StringUtils.truncate( mTopLine,
                                         remainingWidth,
                                         boldFont,
                                         2 );
            
        // TODO: We need to parse meaningful strings from CallInfo for dateand durations
        mDateString = FormatDateString(mInfo.mCallStart);
        mDateWidth = regularFont.getWidth(mDateString);
        
        // The bottom line only shows when the call matched a contact with a label. Otherwise it
        // stays empty and the number, if any, is already in the top line.
        if(mInfo.mEntryName != null && mInfo.mEntryLabel != null)
        {
            mBottomLine = PhoneNumberFormatter.formatPhoneNumber(mInfo.mPhoneNumber);
            mBottomLineLabel = mInfo.mEntryLabel;
            
            // Truncate the bottom line
            // TODO: write a good label truncation method
            if(
              regularFont.getWidth(mBottomLine)+kBottomFieldPad+labelFont.getWidth(mBottomLineLabel)
              >=
              sTextWidth
              -
              mDateWidth
            )
            {
                // Number, pad and label do not fit left of the date, so the label is dropped. E.g.
                // sTextWidth 200, date 60, number 90, label 50: 90 + 7 + 50 = 147 >= 140, so the
                // number is cut to 133 px.
                mBottomLine = StringUtils.truncate( mBottomLine,
                                                      sTextWidth-mDateWidth-kBottomFieldPad,
                                                      regularFont,
                                                      2 );
                mBottomLineLabel = "";
                mBottomLineLabelY = 0;
                
            }
            else
            {
                // Label starts just past the number, e.g. a 90 px number gives an offset of 97.
                mBottomLineLabelY = regularFont.getWidth(mBottomLine)+kBottomFieldPad;
            }
                                                     
        }
        else // treat both as null?, if we knew in advance we could make bottom line a little smaller
        {
            // Empty strings, not null, so the painter can draw them without a check.
            mBottomLine = "";
            mBottomLineLabel = "";
            mBottomLineLabelY = 0;
        }

    }

	/**
	 * Handles only the change notice; every event is still passed to the superclass.
	 */
	public boolean receiveEvent(Event event)
	{		
		switch(event.type)
		{
			case kEventCallInfoChanged:
			{
				// Recompute the cached strings first, then ask the list view to repaint this row.
				updateFromInfo();
				update(); // update listview
				
				// only get notified of change events once, to save overhead
				if(mInfo.mHasContactInfo) // callinfo has contact info now
					mInfo.UnregisterForChangedEvent(this);
				
                // Once contact info has arrived the item stops listening, so changes after that
                // are not reflected.
                break;
            }
		}
		return(super.receiveEvent(event));
	}
	
	// the necessary virtual functions 
    ActiveObject$Delegate mDelegate;
	public void setDelegate(ActiveObject$Delegate delegate) {mDelegate = delegate; }
	public ActiveObject$Delegate getDelegate() { return(mDelegate); }
	/**
	 * No-op until the item has been given a delegate by a list.
	 */
	public void update() { if(mDelegate != null) mDelegate.onUpdate(this); }
	

	/**
	 * info must not be null; every field is read from it. Items without contact info register for
	 * change events so they can update when a match turns up.
	 */
	CallLogViewItem(CallInfo info)
	{
        //assert - info should not be null
	    mInfo = info;

	    // for the moment we only need to bother being notified if the number is a number and not
	    // contact (re)tel forward looking, the callinfo that represents scheduled calls doesnt need
	    // to be lots of things and this object should probably use CallEntries for info
	    if(!mInfo.mHasContactInfo)
	        info.RegisterForChangedEvent(this, kEventCallInfoChanged);

	    // Fill the cached display fields now so the item can be painted as soon as it is listed.
	    updateFromInfo();
    }

}
