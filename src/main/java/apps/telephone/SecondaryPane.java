/*
 * Shows a fixed-height strip for one call: an icon well, a caller line, a call timer and two
 * buttons whose modes follow the call's state. Callers hand in a call with ShowStatusForCall and
 * toggle input with EnableButtons, and both funnel into UpdatePane, which picks the icon, sets
 * each button's mode and visibility, records mState and invalidates so paint redraws the caller
 * line. Button presses come back through receiveEvent as kEventEndRedial or kEventResume and act
 * on the current call according to mState. Each periodic pulse refreshes the timer text between
 * updates.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.PhoneNumberFormatter;
import danger.ui.Bitmap;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.util.StringUtils;

/**********************************************************************************
**
** SecondaryPane
**
** This is the pane that shows status for a call.
**
**********************************************************************************/
class SecondaryPane extends Container implements Resources
{
    /**********************************************************************************
    **
    ** Constants
    **
    **********************************************************************************/
    final static int kEventEndRedial   = 2;
    /**
     * Event types 2 and 3 are the ones the constructor attaches to the end/redial and
     * switch/resume buttons with setEvent; receiveEvent switches on them.
     */
    final static int kEventResume      = 3;


    /**
     * The constructor also pins the end/redial button's bottom to this height, so the buttons sit
     * on the pane's lower edge.
     */
    final static int kPaneHeight       = 38;        // height of pane

    final static int kIconWellPadLeft  = 6;         // pixels
    final static int kPad              = 2;         // pixels
    final static int kEndPadRight      = 4;         // pixels
    /**
     * Shared x origin for the caller line in paint and for the call timer. The text width left is
     * the pane width minus this and kTextPadRight, so a 240-pixel-wide pane leaves 240 - 45 - 6 =
     * 189 pixels.
     */
    final static int kTextOffsetLeft   = 45;
    final static int kTextPadRight     = 6;

    /**
     * The icon well is 32x32 and placed 6 pixels from the left; its vertical position comes from
     * Layout.alignVertical in the constructor.
     */
    final static int kIconWellWidth    = 32;
    final static int kIconWellHeight   = 32;
    
    /**********************************************************************************
    **
    ** Members
    **
    **********************************************************************************/
    PhoneWindow         mParent;
    /**
     * Replaced by ShowStatusForCall and read by UpdatePane, paint and both button handlers.
     */
    BaseCall            mCallInfo;        // what call are we looking at?
    IconWell            mIconWell;
    EndRedialButton     mEndRedial;
    SwitchResumeButton  mSwitchResume;
    CallTimerView       mCallTimer;
    /**
     * Gates both buttons and whether the pane reports itself focusable; initFields starts it at
     * true.
     */
    boolean             mEnableButtons;
    /**
     * Holds kSP_StatusDisplay or kSP_Redial, whichever UpdatePane chose last; receiveEvent uses it
     * to decide whether an end/redial press hangs up or calls again.
     */
    int                 mState;
    /**
     * Background bitmap drawn at the pane origin by clear.
     */
    Bitmap              mBkrnd;

    
    /**
     * Two display modes for mState: status display with End showing, or redial with Redial showing
     * and the switch/resume button hidden.
     */
    final static int    kSP_StatusDisplay  = 1;
    final static int    kSP_Redial         = 2;
    
    /**********************************************************************************
    ** ShowStatusForCall
    **********************************************************************************/
    void ShowStatusForCall (BaseCall call)
    {
        // Stored first so that UpdatePane, which reads mCallInfo throughout, works on the new
        // call.
        mCallInfo = call;
    
        UpdatePane ();
    }
     
    /**********************************************************************************
    ** EnableButtons
    **********************************************************************************/
    void EnableButtons (boolean state)
    {
        // Any change goes through UpdatePane so the enabled state of both buttons is recomputed
        // together with their modes.
        mEnableButtons = state;
        UpdatePane ();
    }
    
    /**********************************************************************************
    ** UpdatePane
    **********************************************************************************/
    void UpdatePane ()
    {
        // Set only in the redial branch when there is no number to dial; later it keeps end/redial
        // disabled even while buttons are enabled.
        boolean disableRedial = false;
    
        mCallTimer.UpdateTimerText (mCallInfo);

        // set the icon in the well, if we have one
        //
		if (mCallInfo != null && mCallInfo.mIconMed != null)
			mIconWell.SetBitmap(mCallInfo.mIconMed);
        else
        {
 			// With no call-specific medium icon, a multi-party call gets bitmap 265 and any other
 			// call gets bitmap 13.
 			if (mCallInfo.IsMultiParty())
 				mIconWell.SetBitmap(PhoneBitmaps.Get(265));
 			else
            	mIconWell.SetBitmap (PhoneBitmaps.Get (13));
        }

         // Three-way choice on call state: state 2 shows End plus Resume; any state other than 4
         // shows End plus Switch or Resume depending on how many calls are in progress; state 4
         // shows Redial alone.
         if (mCallInfo.mCallState == 2)
         {
            mEndRedial.show ();
            mEndRedial.SetEndMode ();

            mSwitchResume.show ();
            mSwitchResume.SetResumeMode ();
            
            mState = kSP_StatusDisplay;
         }    
        else if (mCallInfo.mCallState != 4)
        {
            mEndRedial.show ();
            mEndRedial.SetEndMode ();

            mSwitchResume.show ();
            
            // The in-progress count from the controller picks the second button's mode: 2 or more
            // gives Switch, and 0 or 1 gives Resume.
            int count = PhoneController.GetPhoneController().GetCountInProgressCalls();
            if (count > 1)
            {
                // if there are two or more calls non-held, then switch mode
                //
                mSwitchResume.SetSwitchMode ();

            }
            else
            // if there's only one call that's active, and another to resume,
            // then resume mode
            {
                mSwitchResume.SetResumeMode ();
            }

            mState = kSP_StatusDisplay;
        }
        else
        {
            mEndRedial.show ();
            mEndRedial.SetRedialMode ();
            if (mCallInfo.mPhoneNumber == null)
                disableRedial = true;
            
            mSwitchResume.hide ();

            // kSP_Redial makes the next end/redial press call CallAgain instead of Hangup.
            mState = kSP_Redial;
        }
        
        // When enabled, switch/resume is enabled even if it is hidden, and end/redial is enabled
        // unless redial has no number. When disabled, both buttons are disabled whatever their
        // mode.
        if (mEnableButtons)
        {
            mSwitchResume.enable ();
            
            if (disableRedial)
                mEndRedial.disable ();
            else
                mEndRedial.enable ();
        }
        else
        {
            mSwitchResume.disable ();
            mEndRedial.disable ();
        }
        
        // Asks for a repaint so paint redraws the caller line for the current call.
        invalidate ();
    }
     
    /**********************************************************************************
    ** Events
    **********************************************************************************/
    public boolean eventPeriodicPulse (int numPulses)
    {
        // update the timer if needed
        
        mCallTimer.eventPeriodicPulse (numPulses);
        
        // The timer view always gets the pulse, but its text is refreshed from a call only once
        // one is set.
        if (mCallInfo != null)
            mCallTimer.UpdateTimerText (mCallInfo);
        			        
        // Passes the pulse on so the container's default handling still runs.
        return super.eventPeriodicPulse (numPulses);
    }
    
    public boolean receiveEvent (Event event)
    {
        switch (event.type)
        {
            // With no call the press does nothing, but the event is still consumed.
            case kEventEndRedial:
                if (mCallInfo != null)
                {
                    // if we're displaying status, then we're looking at a held call and
                    // we want to end it when this button is pressed
                    //
                    if (mState == kSP_StatusDisplay)
                        mCallInfo.Hangup ();
                    else
                        mCallInfo.CallAgain ();
                }

                return true;

            // Resume acts only when the call is in state 3. In any other state, including Switch
            // mode, the press is consumed without effect.
            case kEventResume:
                if (mCallInfo != null)
                {
                    if (mCallInfo.mCallState == 3)
                    {
                        mCallInfo.Resume ();
                    }
                }

                return true;
        }
        
        // Everything other than the two button events goes to the container.
        return super.receiveEvent (event);
    }
    
    public boolean isFocusable ()
    {
        boolean result = false;
        
        // With buttons disabled the pane never takes focus, even if the container itself is
        // focusable.
        if (mEnableButtons && super.isFocusable ())
            result = true;
            
        return result;
    }
    
    public void clear (Pen pen)
    {
        // Replaces the default clear with the background bitmap, so paint does not need to fill
        // the pane first.
        pen.drawBitmap (0, 0, mBkrnd, false);
    }

    public void paint (Pen pen)
    {
        // The background is drawn first and the caller line next; children are painted last so the
        // icon, timer and buttons draw over the text.
        clear (pen);

        // The name and fallback texts use the bold system font, the number uses the plain font,
        // and the label is bold in the style's other label colour.
        Font f1 = Font.findBoldSystemFont ();
        int color1 = mStyle.getLabelColor (true, false);
        Font f2 = Font.findSystemFont ();
        int color2 = mStyle.getLabelColor (true, false);
        Font f3 = Font.findBoldSystemFont ();
        int color3 = mStyle.getLabelColor (false, false);
        // The baseline is 19 pixels down, less the bold font's descent and 1, which keeps the
        // caller line above the timer placed at top 20.
        int vertOff = 19;
        
        int textPos = vertOff - f1.getDescent () - 1;       
        
        // Order of precedence: voicemail tag, then multi-party text, then name with number and
        // label, then number alone, then a fallback string.
        if (mCallInfo.mIsVoiceMail)
        {
            pen.setFont (f1);
            pen.setColor (color1);
            pen.drawText (kTextOffsetLeft, textPos, Telephone.sMe.GetVMAlphaTag ());
        }
        else if (mCallInfo.IsMultiParty())
        {
            pen.setFont (f1);
            pen.setColor (color1);
            pen.drawText (kTextOffsetLeft, textPos, Telephone.sMe.getString (101));
        }
        else if (mCallInfo.mPhoneNumber != null && mCallInfo.mEntryName != null)
        {
            // show the caller name/number/label in the form of
            //
            // [caller name]    [caller number]     [label]
            //
            // where [label] is entry's label (e.g. "mobile"). If the number is too long, the
            // [label] is omitted. If it's still too long, the [caller number] is omitted.
            // The length of [caller name] is truncated so everything may be visible on the line.
            
            int gap1 = 2 * f1.getGap();
            String number = PhoneNumberFormatter.formatPhoneNumber (mCallInfo.mPhoneNumber);
            String label = mCallInfo.mEntryLabel;                   
            String name;
            int desiredWidth;
            // Width from the text offset to the right padding, shared by all three pieces.
            int avail = getWidth() - kTextOffsetLeft - kTextPadRight;
            int nameWidth;  
            int numberWidth;
            int labelWidth;
                        
            // A missing entry label is replaced by string 95, so the label slot always has text to
            // measure.
            if (label == null)
                label = Telephone.sMe.getString (95);
            
            name = mCallInfo.mEntryName;

            nameWidth = f1.getWidth (name);
            numberWidth = f2.getWidth (number);
            labelWidth = f3.getWidth (label);
            // Each gap is twice the bold font's gap. Example: avail 189, name 60, number 80, label
            // 40 and gap 4 give 188, so all three draw. With a 50-pixel label the total is 198, so
            // the label drops, but the number still draws because 60 + 4 + 80 = 144.
            desiredWidth = nameWidth + gap1 + numberWidth + gap1 + labelWidth;
            
            if (avail >= desiredWidth)
            {
                pen.setFont (f3);               
                pen.setColor (color3);
                // The label's x is the text offset plus name, gap, number and gap.
                pen.drawText (kTextOffsetLeft + nameWidth + gap1 + numberWidth + gap1, textPos, label);
            }
            
            // The number needs room only for the name, one gap and itself; the label's width is
            // not counted.
            if (avail >= nameWidth + gap1 + numberWidth)
            {
                pen.setFont (f2);
                pen.setColor (color2);
                pen.drawText (kTextOffsetLeft + nameWidth + gap1, textPos, number);
            }
            
            // draw the name last to make sure it isn't clobbered
            
            pen.setFont (f1);
            pen.setColor (color1);          
            // The name is truncated to the whole available width, not to what the number and label
            // leave, so it takes precedence wherever they overlap.
            pen.drawText (kTextOffsetLeft, textPos, StringUtils.truncate (name, avail, f1, 2));            
        }
        else if (mCallInfo.mPhoneNumber != null)
        {
            String callerID = PhoneNumberFormatter.formatPhoneNumber (mCallInfo.mPhoneNumber);
            // The number alone uses the plain font and is truncated to the same available width.
            String s = StringUtils.truncate (callerID, getWidth() - kTextOffsetLeft - kTextPadRight, f2, 2);            
            
            pen.setFont (f2);
            pen.setColor (color2);
            pen.drawText (kTextOffsetLeft, textPos, s);
        }
        else
        {
            pen.setFont (f1);
            pen.setColor (color1);
            pen.drawText (kTextOffsetLeft, textPos, Telephone.sMe.getString (97));
        }

        // Draws the icon well, timer and buttons over the background and text.
        paintChildren (pen);
    }

    /**********************************************************************************
    ** secondary pane
    **********************************************************************************/
    private final void initFields ()
    {
        mEnableButtons     = true;
        mState             = kSP_StatusDisplay;
    }
    
    SecondaryPane (PhoneWindow parent)
    {
        // Defaults are set before any child exists, so the first UpdatePane sees buttons enabled
        // and status mode.
        initFields ();
        
        mParent = parent;
        
        // Full screen width; every horizontal position below derives from getWidth().
        setWidth (Screen.getWidth ());
        setHeight (kPaneHeight);
        
        // setup the bitmap
        
        mBkrnd = PhoneBitmaps.Get (2);
        
        // icon well
                
        mIconWell = new IconWell ();
        // The icon well and timer are added right away, but the buttons are added only at the end
        // so they come last in keyboard order.
        addChild (mIconWell);

        mIconWell.setLeft (kIconWellPadLeft);
        mIconWell.setWidth (kIconWellWidth);
        mIconWell.setHeight (kIconWellHeight);
        mIconWell.setTransparent (true);
        mIconWell.show ();

        Layout.alignVertical (mIconWell, this);

        // end/redial button
        
        mEndRedial = new EndRedialButton ();
        mEndRedial.setBitmapInvertOnHighlight (true);
        // End/redial sits in the bottom-right corner, 4 pixels in from the right edge.
        mEndRedial.setBottom (kPaneHeight);
        mEndRedial.setRight (getWidth() - kEndPadRight);
        mEndRedial.show ();
        // Presses come back to this pane's receiveEvent as kEventEndRedial.
        mEndRedial.setEvent (this, kEventEndRedial);
        mEndRedial.setHasFrame (false);

        // resume button (next to end button)
        
        mSwitchResume = new SwitchResumeButton ();
        // Switch/resume sits 2 pixels left of end/redial, shares its top and is forced to its
        // height while keeping its own width.
        Layout.positionToLeft (mSwitchResume, mEndRedial, kPad);
        mSwitchResume.setTop (mEndRedial.getTop());
        mSwitchResume.ForceSetSize (mSwitchResume.getWidth (), mEndRedial.getHeight ());      
        mSwitchResume.show ();
        mSwitchResume.setEvent (this, kEventResume);
        mSwitchResume.setHasFrame (false);           
                
		// call timer
		
		mCallTimer = new CallTimerView (Font.findSystemFont ());
        addChild (mCallTimer);
		mCallTimer.setTransparent (true);
		mCallTimer.show ();	
		// The timer sits at top 20, just below the caller-line baseline from paint, and spans from
		// the text offset to the right edge.
		mCallTimer.setTop (20);
		mCallTimer.setLeft (kTextOffsetLeft);
        mCallTimer.setWidth (getWidth () - kTextOffsetLeft);

        // add the buttons last so they're above others in keyboard order
        
        addChild (mSwitchResume);
        addChild (mEndRedial);      
    }     
}
