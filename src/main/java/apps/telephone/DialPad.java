package apps.telephone;

import danger.app.Event;
import danger.audio.Meta;
import danger.ui.Bitmap;
import danger.ui.Pen;
import danger.ui.Rect;
import danger.ui.View;
import danger.util.StringUtils;

//
// The dialpad has 12 buttons:
//      1   2   3
//      4   5   6
//      7   8   9
//      *   0   #
//
// We support left/right/up/down movements as well as tabbing.
//
class DialPad
	extends View
	implements Resources
{
    /**
     * mSelection indexes this table, with row = index / 3 and column = index % 3, in the same
     * order as sNumberBitmaps.
     */
    static final char[] sSelectionCharMap = 
    {
        '1' , '2' , '3',
        '4' , '5' , '6',
        '7' , '8' , '9',
        '*' , '0' , '#'
    };

    static final Bitmap[] sNumberBitmaps =
    {
        PhoneBitmaps.Get(17),
        PhoneBitmaps.Get(18),
        PhoneBitmaps.Get(19),
        PhoneBitmaps.Get(20),
        PhoneBitmaps.Get(21),
        PhoneBitmaps.Get(22),
        PhoneBitmaps.Get(23),
        PhoneBitmaps.Get(24),
        PhoneBitmaps.Get(25),
        PhoneBitmaps.Get(26),
        PhoneBitmaps.Get(27),
        PhoneBitmaps.Get(28),
    };
 
    /**
     * Index of the last button, 11 for the 12 bitmaps.
     */
    static int      kButtonMax = sNumberBitmaps.length - 1;
    static final int kNumberButtonHeight = 19;
    static final int kNumberButtonWidth = 22;
    static final int kBottomButtonHeight = 21;
    static final int kPadBitmapX = 2;
    static final int kPadBitmapY = 2;
    static final int kButtonPadY = 1;
    static final int kButtonPadX = 0;
    static final int kWindowWidth = 78;
    static final int kWindowHeight = 92;

	PhoneWindow mHandler;

	boolean mIgnoreNextWidgetUp;
	boolean mEnableSendDelete;
	
	int mSelection;

	//
	// Draws one button at (x, y), highlighted when down.
	//
    void DrawButton(Pen pen,
                    Bitmap img,
                    int x,
                    int y,
                    boolean down) 
    {
        // The highlight rectangle is 2 pixels wider and 4 taller than the bitmap, which is drawn 1
        // pixel right and 2 down inside it.
        Rect r =  
            Rect.newXYWH(x,
                         y,
                         kPadBitmapX + img.getWidth(),
                         4 + img.getHeight());

        if (down) 
        {
			pen.setColor(mStyle.getColor(30));
			pen.fillRoundRect(r, 1, 1);
        }
        else
        {
        	pen.setColor(mStyle.getBackgroundColor(true, false));
        	pen.fillRoundRect(r, 1, 1);
        }

        pen.setSize(1, 1);
        pen.drawBitmap(x + 1, y + 2, img, down);
    }

    //
    // This method handles both the case of someone using the trackwheel by
    // pressing the mouse and the case of the user getting selection
    // events via WM_WIDGET_ events (which are sent via the trackwheel).
    //
    void ButtonSelected()
    {
		if (mSelection < 0) 
		{
	    // Reject stray Selected events.
	    	return;
		}
		mHandler.DialPadKeyDown(sSelectionCharMap[mSelection]);
    }

    void ButtonHeld()
    {
		if (mSelection < 0)
		{
	    	return;
		}

		//
		// Note that we have a knowledge about the layout of the character map here which
		// is that 1-9, *, 0, # will always be in that relative layout. This is why we test
		// for >= '0' && <= '9' to avoid the * and #.
		//
		if (sSelectionCharMap[mSelection] >= '0' && sSelectionCharMap[mSelection] <= '9')
		{
	    	// The handler's result decides whether the following release is swallowed instead of
	    	// also pressing the digit.
	    	mIgnoreNextWidgetUp = 
		    mHandler.DialPadKeyHeld(sSelectionCharMap[mSelection]);
		}
    }
    
    public void restoreClickSounds()
    {
    	// Undoes suppressClickSounds for the same two IDs; loseFocus calls this.
    	Meta.unmuteID(1879048212);
    	Meta.unmuteID(1879048216);
    }

    public void suppressClickSounds()
    {
    	Meta.muteID(1879048212);
    	Meta.muteID(1879048216);
    }
    
    public void loseFocus()
    {
    	restoreClickSounds();
    	super.loseFocus();
    }
    
	public void takeFocus(boolean fromAbove)
	{
		if (fromAbove)
		{
			// Focus arriving from above selects the first button; otherwise the last button
			// (kButtonMax) is selected.
			mSelection = 0;
		}
		else
		{
			mSelection = kButtonMax;
		}
		
    	//
    	// Keep the click feedback suppressed while the pad has focus.
    	//
	    suppressClickSounds();
		super.takeFocus(fromAbove);
	}
	
    /**
     * Nothing is cleared here; paint fills every button rectangle itself.
     */
    public void clear(Pen pen)
    {
    }
    
	public void paint(Pen pen) 
	{
        super.paint(pen);
        
 
        int x = 0;
        int y = 0;

        boolean havefocus = isFocused();
            
        // Every third button starts a row 20 pixels lower, and buttons are 22 pixels apart. Index
        // 4 is drawn at (22, 20) and index 11 at (44, 60).
        for ( int idx = 0; idx < sNumberBitmaps.length; idx++ )
        {
            if ( (idx % 3) == 0 && idx != 0 )
            {
                y += kNumberButtonHeight+1;
                x = 0;
            }
                
            Bitmap img = sNumberBitmaps[idx];

            DrawButton( pen,
                        img,
                        x,
                        y,
                        havefocus && mSelection == idx );
                        
            x += kNumberButtonWidth;
        }
	} 

    public boolean eventWidgetDown(int type, Event e)
    {
		switch (type) 
		{
		// Steps to the next index, running on across rows. At the last button it returns false,
		// leaving the event unhandled.
		case -1:
			if (mSelection < kButtonMax)
			{
		    	mSelection++;
		    	invalidate();
		    	return true;
			}

            return false;

		case -7:
			// Moves one column right within the row only; from the last column it returns false.
			if (mSelection % 3 < 2)
			{
		    	mSelection++;
		    	invalidate();
		    	return true;
			}

            return false;
            
		case -5:
	    	if (mSelection % 3 > 0)
			{
	    		mSelection--;
				invalidate();
			}

	    	return true; // handle this even if we're already at the left edge

		case -6:
			// Moves up one row; from the top row (indices 0 to 2) it returns false.
			if (mSelection > 2)
			{
				mSelection -= 3;
				invalidate();
		    	return true;
			}
		    
		    return false;

		case -8:
			// Moves down one row; from the bottom row (indices 9 to 11) it returns false.
			if (mSelection >= 0 && mSelection + 3 <= kButtonMax)
			{
		    	mSelection += 3;
		    	invalidate();
		    	return true;
			}

		    return false;

		default:
	    	return super.eventWidgetDown(type, e);
		}
    }
	
    public boolean eventWidgetHeld(int type, Event e)
    {
        if (type == -2) 
        {
			ButtonHeld();
			return true;
        }
        
		return super.eventWidgetHeld(type, e);
    }

    public boolean eventWidgetUp(int type, Event e)
    {
		switch (type)
		{
		case -2:
			// A release after a handled hold is consumed once and the flag is cleared, so one
			// press never both holds and selects.
			if (mIgnoreNextWidgetUp) 
			{
		    	mIgnoreNextWidgetUp = false;
			}
			else 
			{
 				ButtonSelected();
			}
			return true;

		case -1:
			// Steps back one index; at the first button it returns false.
			if (mSelection > 0)
			{
				mSelection -= 1;
				invalidate();
				return true;
			}

			return false;
		    
		default:
			return super.eventWidgetUp(type, e);
		}
    }

	public boolean eventKeyUp(char key, Event event)
	{
		if (StringUtils.isActivateChar(key)) 
		{
			ButtonSelected();
			return true;
		}

		return false;
	}
	
	private final void initFields()
	{
		mSelection = 0;

		// Set when a held digit was handled, so the following center-up event
		// is ignored instead of pressing the button again.
		mIgnoreNextWidgetUp = false;
		
		mEnableSendDelete = true;
	}
	
	DialPad(PhoneWindow handler)
	{
		super();
		
		initFields();

		setSize(66, 81);

		mHandler = handler;
		
		//
		// we handle tab and shift tab events
		//
		setAcceptFocus(true);
	}
}
