/*
 * Draws the pane shown for a conference call: a list of its member lines, an end button, a volume
 * button, and one slot holding the call timer, a resume button or an unlock button.
 * ShowStatusForCall points the pane at a MultiPartyCall and chooses which of the three slot views
 * is visible. Each periodic pulse refreshes the timer from that call. Button presses and the
 * list's context-menu choices arrive as events in receiveEvent, which passes them to the call, to
 * a single line or to the PhoneController. The nested list view owns the focused-line index and
 * builds the context menu that the pane holds.
 */
package apps.telephone;

import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.PhoneNumberFormatter;
import danger.sleep.Sleep;
import danger.system.SysApp;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.Screen;
import danger.ui.View;
import danger.ui.Window;
import danger.util.StringUtils;
import danger.util.format.StringFormat;

class MultiPartyPane
    extends Container
    implements Resources, BitmapIDs
{
    /**
     * Background bitmap shared by all panes; the first constructor loads it once, and clear draws
     * it.
     */
    static Bitmap       sBkrnd;

    VolumeButton        mVolume;
    Button              mEndButton;
    Button              mResumeButton;
    Button              mUnlock;
    MultiCallListView   mListView;
    CallTimerView       mTimerText;

    /**
     * Call currently shown. It may be null; then the list draws nothing and the end button does
     * nothing.
     */
    MultiPartyCall      mCall;

    PhoneController     mPhoneController;
    /**
     * Created by the MultiCallListView constructor and rebuilt by SelectItem each time the menu
     * opens.
     */
    Menu                mContextMenu;


    /**
     * Event codes for the buttons and context-menu items; every one of them is targeted at this
     * pane.
     */
    static final int kEventEndButton        = 1;
    static final int kEventCallInfoChanged  = 2;
    static final int kEventSeparateLine     = 3;
    static final int kEventHangupLine       = 4;
    static final int kEventResume           = 5;
    static final int kEventUnlock           = 6;
    static final int kEventEndAllCalls      = 7;

    static final int kPad                   = 2;
    static final int kButtonsPadRight       = 7;
    static final int kPaneHeight            = 96;
    static final int kListViewHeight        = 74;
    static final int kWideLineHeight        = 16;

    static final int kTextFieldPad          = 6;
    static final int kFirstLineOffsetY      = 6;
    static final int kLineIconOffsetX       = 14;
    static final int kLineNameOffsetX       = 32;
    static final int kLineNameWidth         = 65;
    /**
     * Row columns from left to right: the name starts at 32 and the number at 32 + 65 + 6 = 103.
     * The label starts at 103 + 89 + 6 = 198, so a row ends at 198 + 36 = 234.
     */
    static final int kLineNumberOffsetX     = kLineNameOffsetX + kLineNameWidth + 6;
    static final int kLineNumberWidth       = 89;
    static final int kLineLabelOffsetX      = kLineNumberOffsetX + kLineNumberWidth + 6;
    static final int kLineLabelWidth        = 36;

    /**
     * Equal to 234 - 32, the span from the name column to the end of the label column.
     */
    static final int kLineHighlightWidth    = 202;

    /**
     * Left edge of the context menu; GetContextMenuTop supplies its top.
     */
    static final int kContextMenuLeft       = 71;


    //  IsBogusFocused ()
    //    --------------------------------------------------------------------------------
    //    
    private final boolean IsBogusFocused ()
    {
        // True when the pane holds focus but no focusable child has it, so keys would reach
        // nothing.
        View v = getFocusedChild ();
        return ((isFocused () && (v == null || !v.isFocusable ())));
    }


    //  ShowStatusForCall ( MultiPartyCall viewedCall )
    //    --------------------------------------------------------------------------------
    //    
    void ShowStatusForCall ( MultiPartyCall viewedCall  )
    {
        // Both branches assign the argument, so mCall always becomes viewedCall, including null.
        if ( viewedCall != null && viewedCall != mCall ) {
            mCall = viewedCall;
        } else {
            // clear mCall if it has become idle, or calls updated
            mCall = viewedCall;
        }

        // Exactly one of resume, unlock and timer is shown, because they share the slot left of
        // the volume button. Call state 3 shows resume; otherwise a locked device shows unlock;
        // otherwise the timer is shown.
        if ( mCall != null && mCall.IsCallState( 3 ) ) {
            mResumeButton.show ();
            mUnlock.hide ();
            mTimerText.hide ();
        } else if ( Sleep.isDeviceLocked () ) {
            mResumeButton.hide ();
            mUnlock.show ();
            mTimerText.hide ();
        } else {
            mResumeButton.hide ();
            mUnlock.hide ();
            mTimerText.show ();
        }

        // Hiding a button can leave focus on nothing; moving it to the end button keeps keys
        // working.
        if ( IsBogusFocused () ) {
            setFocusedChild(mEndButton);
        }
        // Lets the list clamp its focused line and enable or disable itself for the new line
        // count.
        mListView.StateChanged ();

        invalidate ();
    }


    //  SetDefaultFocus ()
    //    --------------------------------------------------------------------------------
    //    
    void SetDefaultFocus ()
    {
        setFocusedChild ( mEndButton );
    }


    /**
     * Passes the tick to the timer view, then rebuilds the timer text from the shown call when
     * there is one.
     */
    public boolean eventPeriodicPulse(int tick)
    {
        mTimerText.eventPeriodicPulse(tick);
        if(mCall != null) {
            mTimerText.UpdateTimerText(mCall);
        }
        return super.eventPeriodicPulse(tick);
    }

    //  receiveEvent ( Event e )
    //    --------------------------------------------------------------------------------
    //    
    public boolean receiveEvent ( Event e )
    {
        int     type    = e.type;

        switch ( type ) {
            case kEventEndButton:
                if ( mCall != null )
                    mCall.Hangup ();
                return true;

            // The argument is the CallInfo that SelectItem attached to the menu item; resuming
            // that single line is the separate action.
            case kEventSeparateLine:
                ((CallInfo) (e.argument)).Resume ();
                return true;

            // Also carries the CallInfo from SelectItem, so only that line is hung up.
            case kEventHangupLine:
                ((CallInfo) (e.argument)).Hangup ();
                return true;

            // The unlock button switches the system into lock mode.
            case kEventUnlock:
                SysApp.enterLockMode ();
                return true;

            case kEventResume:
                mCall.Resume ();
                return true;

            case kEventEndAllCalls:
                mPhoneController.HangupAll ();
                return true;

            // Passed to the volume button and then, because there is no return, also falls through
            // to the superclass.
            case -39:   // volume event
                mVolume.receiveEvent ( e );
        }

        return super.receiveEvent ( e );
    }


    //  clear ( Pen p )
    //    --------------------------------------------------------------------------------
    //    
    public void clear ( Pen p )
    {
        p.drawBitmap ( 0, 0, sBkrnd, false );
    }


    //  MultiPartyPane ()
    //    --------------------------------------------------------------------------------
    //    
    MultiPartyPane ()
    {
        // Layout order matters. The end button is pinned at the right first and the volume button
        // is placed to its left. The timer, resume and unlock views are then fitted to the left of
        // the volume button.
        mPhoneController =  PhoneController.GetPhoneController ();

        setWidth ( Screen.getWidth () );
        setHeight ( kPaneHeight );

        if ( sBkrnd == null ) {
            sBkrnd = PhoneBitmaps.Get ( 83 );
        }

        // Built first because its constructor creates mContextMenu, which the list uses later.
        mListView = new MultiCallListView ( this );
        this.addChild ( mListView );
        mListView.setHeight ( kListViewHeight );
        mListView.setWidth ( getWidth () );
        mListView.show ();

        mUnlock = new Button ( Telephone.sMe.getString ( 84 ) );
        this.addChild ( mUnlock );
        mUnlock.setBitmapInvertOnHighlight ( true );
        mUnlock.setEvent ( this, kEventUnlock );
        mUnlock.setHasFrame ( false );

        mResumeButton = new Button ( Telephone.sMe.getString ( 92 ) );
        this.addChild ( mResumeButton );
        mResumeButton.setEvent ( this, kEventResume );
        mResumeButton.setHasFrame ( false );

        mVolume = new VolumeButton ();
        this.addChild ( mVolume );
        mVolume.setStyleFrameColor ( mStyle.getColor ( 28 ) );
        mVolume.show ();
        mVolume.setBottom ( kPaneHeight );
        mVolume.setHasFrame ( false );
        
        String disconnectButtonLabel = ( Telephone.sMe.getString ( 88 ) + " \uf005" );

        mEndButton = new Button ( PhoneBitmaps.Get ( 71 ), disconnectButtonLabel );
        this.addChild ( mEndButton );
        mEndButton.setStyleFrameColor ( mStyle.getColor ( 28 ) );
        // A bottom of 94 leaves 2 pixels below the button inside the 96-pixel pane.
        mEndButton.setBottom ( 94 );
        mEndButton.setRight ( this.getWidth () - kButtonsPadRight );
        mEndButton.show ();
        mEndButton.setEvent ( this, kEventEndButton );
        mEndButton.setBitmapInvertOnHighlight ( true );
        mEndButton.setHasFrame ( false );

        mTimerText = new CallTimerView ( Font.findSystemFont () );
        this.addChild ( mTimerText );
        mTimerText.setTransparent ( true );
        mTimerText.show ();
        mTimerText.setLeft ( kLineIconOffsetX );
    
        Layout.positionToLeft ( mVolume, mEndButton, kPad );
        mVolume.setHeight ( mEndButton.getHeight () );
        mVolume.setTop ( mEndButton.getTop () );
        
        // The timer runs from x 14 up to the volume button's left edge, the same space that resume
        // and unlock take when shown.
        mTimerText.setWidth(mVolume.getLeft()-kLineIconOffsetX);
        Layout.alignVertical ( mTimerText, mEndButton );

        mResumeButton.setHeight ( mEndButton.getHeight () );
        Layout.positionToLeft ( mResumeButton, mVolume, kPad );
        Layout.alignVertical ( mResumeButton, mEndButton );

        // Unlock takes the same position as resume; ShowStatusForCall never shows both.
        Layout.positionToLeft ( mUnlock, mVolume, kPad );
        mUnlock.setHeight ( mEndButton.getHeight () );
        Layout.alignVertical ( mUnlock, mEndButton );
    }


    // - - - - - - - - - - - - - - - - - -


    //  MultiCallListView
    //
    static class MultiCallListView
        extends View
        implements Resources
    {
        /**
         * Owning pane; the list reads the call, menu and controller through it.
         */
        final MultiPartyPane pane;

        /**
         * Index into pane.mCall.mLines of the highlighted row; StateChanged keeps it below the
         * line count.
         */
        int mFocusedLine;

        /**
         * Icon drawn for lines that have no small icon, and for every line when rows are compact.
         */
        Bitmap mDefaultIconSmall;


        //  StateChanged ()
        //    --------------------------------------------------------------------------------
        //    
        void StateChanged ()
        {
            // Example: if the line count drops from five to three while focus is on row 4, focus
            // resets to row 0 and the view repaints.
            int count = ( pane.mCall != null ) ? pane.mCall.mLines.size () : 0;
            if ( mFocusedLine >= count ) {
                mFocusedLine =0;
                invalidate();
            }

            // An empty call leaves nothing to select, so the view is disabled.
            if ( count == 0 ) {
                disable ();
            } else {
                enable ();
            }
        }


        //  SelectItem ()
        //    --------------------------------------------------------------------------------
        //    
        void SelectItem ()
        {
            // Rebuilt each time, so item state reflects the controller at that moment. Every item
            // targets the pane and carries the focused CallInfo as its argument. Needs mCall to
            // have a line at mFocusedLine, since elementAt throws otherwise.
            pane.mContextMenu.removeAllItems();
            MenuItem item = pane.mContextMenu.addItem (
                Telephone.sMe.getString(108),
                kEventSeparateLine, mFocusedLine,
                pane.mCall.mLines.elementAt(mFocusedLine),
                pane);
            // The separate item stays visible but disabled when the controller reports that it
            // cannot separate a line.
            if (!PhoneController.GetPhoneController().CanSeparateFromMultiparty())
                item.disable();

            pane.mContextMenu.addItem (
                Telephone.sMe.getString(107),
                kEventHangupLine, mFocusedLine,
                pane.mCall.mLines.elementAt(mFocusedLine),
                pane);

            // End-all is added only when the controller asks for it, and it carries no line.
            if (pane.mPhoneController.DisplayEndAllCalls()) {
                pane.mContextMenu.addItem(Telephone.sMe.getString(294),
                        kEventEndAllCalls, 0, null, pane);

            }
            pane.mContextMenu.setPosition (kContextMenuLeft, GetContextMenuTop());
            pane.mContextMenu.enterMenu (false);
        }

        /**
         * Places the menu beside the focused row, using the same row heights as paint: font-sized
         * rows above four lines, 16-pixel rows otherwise. Example: focus on row 2 of three lines
         * gives 6 + 16 * 2 = 38, plus the title bar height.
         */
        int GetContextMenuTop()
        {
            Font f = Font.findBoldSystemFont ();
            int lineH;
            if (pane.mCall.mLines.size() > 4) {
                lineH = f.getAscent() + f.getDescent() + 2;
            } 
            else {
                lineH = 16;
            }
            return kFirstLineOffsetY + lineH * mFocusedLine + Screen.getTitleBarHeight();
        }

        //  setWindow ( Window w )
        //    --------------------------------------------------------------------------------
        //    
        public void setWindow ( Window w )
        {
            super.setWindow ( w );
            // The menu lives in the same window as the list, so it is attached whenever the list
            // is.
            pane.mContextMenu.setWindow ( w );
        }


        //  takeFocus ( boolean d )
        //    --------------------------------------------------------------------------------
        //    
        public void takeFocus ( boolean d )
        {
            // Focus starts at the first line when d is true, and at the last line when it is
            // false.
            if ( d ) {
                mFocusedLine = 0;
            } else {
                if ( pane.mCall != null ) {
                    mFocusedLine = (pane.mCall.mLines.size () - 1);
                }
            }

            super.takeFocus ( d );
        }


        //  eventWidgetDown ( int wID, Event e )
        //    --------------------------------------------------------------------------------
        //    
        public boolean eventWidgetDown ( int wID, Event e )
        {
            // IDs -8, -7 and -1 move focus to the next line; -6 and -5 move it to the previous
            // one. Returning false at either end leaves the event unhandled.
            switch ( wID ) {
                case -8:
                case -7:
                case -1:
                    return AdvanceFocus ();

                case -6:
                case -5:
                    return ReverseFocus ();
            }

            return false;
        }


        //  eventWidgetUp ( int wID, Event e )
        //    --------------------------------------------------------------------------------
        //    
        public boolean eventWidgetUp ( int wID, Event e )
        {
            // On release, -1 moves focus back and -2 opens the context menu for the focused line.
            if ( wID == -1 ) {
                return ReverseFocus ();
            } else if ( wID == -2 ) {
                SelectItem ();
                return true;
            }

            return super.eventWidgetUp ( wID, e );
        }


        //  eventKeyUp ( char c, Event e )
        //    --------------------------------------------------------------------------------
        //    
        public boolean eventKeyUp(char key, Event e)
        {
            // Enter also opens the context menu.
            if ( key == '\r' ) {
                SelectItem ();
                return true;
            } else {
                return super.eventKeyUp ( key, e );
            }
        }


        //  paint ( Pen p )
        //    --------------------------------------------------------------------------------
        //    
        public void paint ( Pen p )
        {
            Font font = Font.findBoldSystemFont ();
            int     lineH=0, smallperson=0, yTextOffset=0, yOffset=0;
            int     highlightH=0;
            int     count;
            String  numberStr;

            if ( pane.mCall == null ) {
                return;
            }

            count = pane.mCall.mLines.size ();

            // Above four lines, rows shrink to font height plus 2, the baseline sits at the ascent
            // and line icons are not used; otherwise rows are 16 pixels with the text centred.
            // Example with ascent 10 and descent 3: compact rows are 15 high. Wide rows get
            // yOffset (16 - 10) / 2 - 1 = 2 and baseline 2 + 10 + 1 = 13, with a 15-pixel
            // highlight.
            if(count> 4) {
                lineH = font.getAscent() + font.getDescent() + 2;
                yTextOffset = font.getAscent();
                yOffset = -1;
                highlightH = lineH;
                smallperson = 0;
            } else {
                lineH = kWideLineHeight;
                yOffset = ((kWideLineHeight - font.getAscent()) / 2) - 1;
                yTextOffset = yOffset + font.getAscent() + 1;
                highlightH = font.getAscent() + font.getDescent() + 2;
                smallperson = 1;
            }

            p.setFont ( font );

            for ( int i = 0; i < count; i++ ) {
                int lineTop, lineTextTop, highlightTop;
                CallInfo line = (CallInfo) (pane.mCall.mLines.elementAt ( i ));
                boolean focused = (((i == mFocusedLine) && this.isFocused ()));

                String displayText = null;

                // Each row top is 6 plus its index times the row height, the same formula
                // GetContextMenuTop uses.
                lineTop = kFirstLineOffsetY + (i * lineH);
                lineTextTop = lineTop + yTextOffset;
                highlightTop = lineTop + yOffset;

                if ( focused ) {
                    p.setColor ( mStyle.getColor ( 30 ) );
                    // The highlight spans from the name column to the end of the label column, x
                    // 32 to 234.
                    p.fillRoundRect ( kLineNameOffsetX, highlightTop, kLineLabelOffsetX + kLineLabelWidth, highlightTop + highlightH, 3, 3 );
                }

                p.setColor ( mStyle.getLabelColor ( true, focused ) );

                // Voicemail shows only its alpha tag; no icon, name or label is drawn for it.
                if ( line.mIsVoiceMail ) {
                    displayText = Telephone.sMe.GetVMAlphaTag ();
                } else {
                    if ( smallperson!=0 && line.mIconSmall != null ) {
                        p.drawBitmap ( kLineIconOffsetX, lineTop, line.mIconSmall );
                    } else {
                        p.drawBitmap ( kLineIconOffsetX, lineTop, mDefaultIconSmall );
                    }
                    
                    if ( line.mEntryName != null ) {
                        p.drawText ( kLineNameOffsetX, lineTextTop,
                                StringUtils.truncate ( line.mEntryName, kLineNameWidth, font, 2 ) );
                    }

                    if ( line.mEntryLabel != null ) {
                        p.drawText ( kLineLabelOffsetX, lineTextTop,
                                StringUtils.truncate ( line.mEntryLabel, kLineLabelWidth, font, 2 ) );
                    }

                    if ( line.mPhoneNumber != null ) {
                        displayText = PhoneNumberFormatter.formatPhoneNumber ( line.mPhoneNumber );
                    }
                }

                // With neither a number nor a voicemail tag, the row falls back to string resource
                // 106 formatted with the line's MMI ID.
                if ( displayText == null ) {
                    displayText = StringFormat.fromRsrc ( 106, String.valueOf ( line.GetMMILineID () ) );
                }

                // With no name, the text takes the name column and may run up to 160 pixels. With
                // a name, it is right-aligned in the number column and ends at x 103 + 89 = 192.
                if ( line.mEntryName == null ) {
                    p.drawText ( kLineNameOffsetX, lineTextTop, StringUtils.truncate ( displayText, 160, font, 2 ) );
                } else {
                    numberStr = StringUtils.truncate ( displayText, kLineNumberWidth , font, 2 );
                    p.drawText ( kLineNumberOffsetX + kLineNumberWidth - font.getWidth ( numberStr ), lineTextTop, numberStr );
                }
            }

        }


        //  AdvanceFocus ()
        //    --------------------------------------------------------------------------------
        //    
        boolean AdvanceFocus ()
        {
            // Moves only while a later line exists; at the last line it returns false and leaves
            // mFocusedLine unchanged.
            if ( pane.mCall != null && mFocusedLine < (pane.mCall.mLines.size () - 1) ) {
                mFocusedLine++;
                invalidate ();
                return true;
            }
            return false;
        }


        //  ReverseFocus ()
        //    --------------------------------------------------------------------------------
        //    
        boolean ReverseFocus ()
        {
            if ( pane.mCall != null && mFocusedLine > 0 ) {
                mFocusedLine--;
                invalidate ();
                return true;
            }
            return false;
        }


        //  MultiCallListView ( MultiPartyPane p )
        //    --------------------------------------------------------------------------------
        //    
        MultiCallListView (MultiPartyPane p)
        {
            pane = p;
            setAcceptFocus ( true );
            // The pane's context menu is created here, so the list must be built before anything
            // on the pane uses mContextMenu.
            pane.mContextMenu = new Menu ( null, false );
            mDefaultIconSmall = Telephone.sMe.getBitmap ( 264 );
        }
    }
}
