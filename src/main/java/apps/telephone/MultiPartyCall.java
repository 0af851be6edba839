/*
 * Groups several CallInfo lines into one call that the telephone UI treats as a conference. The
 * group's call state is kept in step with its first line: AddCall, Update and LineChangedState
 * copy that line's state and broadcast changes, and Update sets a fixed state once the group is
 * empty. Each member carries a back-link to the group while it belongs to it. Hangup, Hold and
 * Resume act on the whole group by handing it to the shared phone controller.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.Listener;
import danger.internal.Date;
import danger.system.Hardware;
import danger.util.DEBUG;
import danger.util.VectorUtils;

import java.util.Vector;

class MultiPartyCall
    extends BaseCall
{
    static final int kEventChildChanged     = 1;


    //  AddCall ( CallInfo info )
    //    --------------------------------------------------------------------------------
    //    
    void AddCall ( CallInfo info )
    {
        //  hopefully this can never happen!
        int count = mLines.size ();
        // Duplicates are found by identity, not by equals; re-adding a line that is already in the
        // group is logged and ignored, so no line appears twice.
        for ( int i = 0; i < count; i++ ) {
             if ( mLines.elementAt ( i ) == info ) {
                DEBUG.p ( "MultiPartyCall: ERROR trying to re-add existing call" );
                return;
             }
        }
        // The back-link is set before the line joins the list. The state is copied from line 0,
        // as Update() and LineChangedState() do.
        info.mMultiParty = this;
        mLines.addElement ( info );
        mCallState = ((CallInfo) (mLines.elementAt ( 0 ))).mCallState;
        BroadcastCallState ();
    }


    //  RemoveCall ( CallInfo info )
    //    --------------------------------------------------------------------------------
    //    
    void RemoveCall ( CallInfo info )
    {
        // Clears the back-link and removes the line but leaves mCallState unchanged; Update is
        // what re-reads the state from the new first line, or sets the empty-group state.
        info.mMultiParty = null;
        VectorUtils.eqRemoveElement ( mLines, info );
        BroadcastCallState ();
    }


    //  Update ()
    //    --------------------------------------------------------------------------------
    //    
    void Update ()
    {
        // Copies and broadcasts the first line's state only when it differs; an unchanged state
        // sends nothing.
        if ( mLines.size () > 0 ) {
            CallInfo primeLine = (CallInfo) (mLines.elementAt ( 0 ));
            if ( primeLine.mCallState != mCallState ) {
                mCallState = primeLine.mCallState;
                BroadcastCallState ();
            }
        } else {
            // With no lines left the group takes state 4 and broadcasts it, and does so again each
            // time Update runs on an empty group.
            mCallState = 4;
            BroadcastCallState ();
        }
    }


    //  LineChangedState ( CallInfo line, int state )
    //    --------------------------------------------------------------------------------
    //    
    void LineChangedState ( CallInfo line, int state )
    {
        try {
            // Only a change on the first line moves the group's state; changes on other lines are
            // ignored. On an empty vector elementAt(0) throws ArrayIndexOutOfBoundsException,
            // which the catch swallows, so the call does nothing.
            if ( state != mCallState && line == mLines.elementAt ( 0 ) ) {
                //  we set our state based on the first call in the multi
                mCallState = state;
                BroadcastCallState ();
            }
        } catch ( ArrayIndexOutOfBoundsException e ) { }
    }


    //  IsMultiParty ()
    //    --------------------------------------------------------------------------------
    //    
    public boolean IsMultiParty ()
    {
        // The group reports itself as a multi-party call, but never as a member of one.
        return true;
    }


    //  IsMemberOfMultiParty ()
    //    --------------------------------------------------------------------------------
    //    
    public boolean IsMemberOfMultiParty ()
    {
        return false;
    }


    //  Hangup ( void )
    //    --------------------------------------------------------------------------------
    //    
    public void Hangup ()
    {
        // Hold and Resume below likewise pass the whole group to the shared PhoneController
        // instance, which must already exist.
        PhoneController.sPhoneControllerInstance.MultiPartyHangup ( this );
    }


    //  Hold ()
    //    --------------------------------------------------------------------------------
    //    
    public void Hold ()
    {
        PhoneController.sPhoneControllerInstance.MultiPartyHold ( this );
    }


    //  Resume ()
    //    --------------------------------------------------------------------------------
    //    
    public void Resume ()
    {
        PhoneController.sPhoneControllerInstance.MultiPartyResume ( this );
    }


    //  RefuseCall ()
    //    --------------------------------------------------------------------------------
    //    
    public void RefuseCall ()
    {
        DEBUG.p ( "MultiPartyCall.RefuseCall: this should never be called" );
    }


    //  SetDTMFPostDialEvent ()
    //    --------------------------------------------------------------------------------
    //    
    public void SetDTMFPostDialEvent ( Listener listener, int code )
    {
    }


    //  receiveEvent ( Event e )
    //    --------------------------------------------------------------------------------
    //    
    public boolean receiveEvent ( Event e )
    {
        return super.receiveEvent ( e );
    }


    /**
     * Member CallInfo lines in the order they joined; index 0 drives the group's state.
     */
    Vector              mLines;

    //  MultiPartyCall ()
    //    --------------------------------------------------------------------------------
    //    
    MultiPartyCall ()
    {
        // A group has no number or ring tone and is never incoming. Its display name comes from
        // string resource 99, and its start time is captured both as a date and as system
        // milliseconds.
        mPhoneNumber     = null;
        mDialedNumber    = null;
        mEntryName       = Telephone.sMe.getString ( 99 );
        mEntryLabel      = "";
        mRingTone        = null;
        mIsVoiceMail     = false;
        mCallStart       = new Date ();
        mCallStartMSec   = Hardware.getSystemTime ();
        mIconLarge       = null;
        mIconMed         = null;
        mIsIncoming      = false;
        mLines           = new Vector ();
    }
}
