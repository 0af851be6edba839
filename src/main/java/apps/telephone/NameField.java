/*
 * A type-ahead text field that fills in a contact chosen from a ContactsFinder and passes the
 * chosen phone number on through a caller-supplied event.
 */
package apps.telephone;

import danger.app.Event;
import danger.app.IPCMessage;
import danger.ui.TypeAheadTextField;
import danger.util.TextInputFilter;

class NameField
    extends TypeAheadTextField
{
    static final int kCmd_ItemSelected = 0;

    Event mContactSelectedEvent;


    //  SetContactSelectedEvent ( Event e )
    //    --------------------------------------------------------------------------------
    //    
    void SetContactSelectedEvent ( Event e )
    {
        mContactSelectedEvent = e;
    }


    //  receiveEvent ( Event e )
    //    --------------------------------------------------------------------------------
    //    
    public boolean receiveEvent ( Event e )
    {
        // e.data indexes the message's parallel phone-labels and phones arrays. Example: name Ann
        // with label mobile gives the text Ann: mobile. An empty name skips the label and leaves
        // the field empty.
        if ( e.type == kCmd_ItemSelected ) {
            Event senderEvent;
            IPCMessage msg = (IPCMessage) (e.argument);
            String name = msg.findString ( "name" );
            if ( name.length () > 0 ) {
                String label = (msg.findStringArray ( "phone-labels" )) [(e.data)];
                if ( label.length () > 0 ) {
                    name = new StringBuffer ()
                        .append ( name ).append ( ": " ).append ( label ).toString ();
                }
            }
            setText ( name );

            String phone = (msg.findStringArray ("phones")) [(e.data)];

            // A copy of the stored event is sent, so the stored event's own argument is not
            // overwritten; with no event set, only the text changes.
            if ( mContactSelectedEvent != null ) {
                senderEvent = new Event ( mContactSelectedEvent );
                senderEvent.argument = phone;
                senderEvent.sendToTarget ();
            }
            return true;
        }

        return super.receiveEvent ( e );
    }


    //  NameField ( ContactsFinder p )
    //    --------------------------------------------------------------------------------
    //    
    NameField ( ContactsFinder p )
    {
        super ( p );

        setInputFilter ( TextInputFilter.newInitialCapsFilter () );

        // Registers this field as the finder's listener.
        p.mListener = this;
    }
}
