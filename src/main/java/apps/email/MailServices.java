/*
 * Exposes the mail application as an IPC provider, so other applications can ask it to open a
 * filled-in compose window. Register installs one listener. receiveEvent accepts only the query
 * event it registered for and passes the incoming request to HandleMessage, which builds and shows
 * the window.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.IPCMessage;
import danger.app.Listener;
import danger.app.Registrar;
import danger.app.ResourceIDs;

public class MailServices extends Listener implements SystemStrings, EmailResources, ResourceIDs {
 private static MailServices   sRegistered;
 
 private static final int EMAIL_QUERY_WHAT = 1835100524;
 
    /**
     * Register()
     */
    static void Register() {
        // Only one instance is registered. If registration fails the field is cleared, so a later
        // call tries again.
        if( sRegistered == null ) {
          sRegistered = new MailServices();
          if( !Registrar.registerProvider( "Email",
            sRegistered,
            EMAIL_QUERY_WHAT ) )
            sRegistered = null;
        }
    }
    
    
  public final boolean receiveEvent( Event e ) {
    // Returns false for any other event so that it stays available to other listeners. The
    // argument is cast to IPCIncoming without a type check.
    if( (e.type != 0xffffffde)
        || (e.what != EMAIL_QUERY_WHAT) )
      return false;
    else {
      HandleMessage( (IPCIncoming)e.argument );
      return true;
    }
  }
  
  
            
 /*
  * HandleMessage( IPCIncoming )
  * Here we are handling an incoming query from another application.  At the
  * moment the only supported query is "send", which opens a new compose
  * window filled in from the message.  Auto-completion is turned off on the
  * incoming itself.
  */
  private final void HandleMessage( IPCIncoming incoming ) {
   IPCMessage         msg;
   String       action;
   ComposeWindow  compose;
   int[]        list;
   String[]     to;
   String[]     cc;
   String[]     bcc;
   int          size;
  
  
    msg = incoming.getMessage();
    size = 0;
    // While a restore is in progress no compose window is opened; the user sees an alert and the
    // request is dropped.
    if( Email.Restoring() ) {
      DisplayRestorationAlert();
      return;
    }
    
    action = msg.findString( "action" );
    if( action == null )
      return;
    else if( !action.equals( "send" ) )
      return;
      
    incoming.setAutoComplete( false );
    compose =
      Email.GetInstance().NewComposeWindow( null, false, false );
    compose.SetSubject( msg.findString( "subject" ) );
    compose.SetBody( msg.findString( "body" ) );
    list = msg.findIntArray( "gallery" );
    if( list != null )
      compose.AttachImages( list );
    // Addressees in all three lists are counted so the cursor can start in the first address field
    // when there are none, and in the subject otherwise.
    to = msg.findStringArray( "to" );
    if( to != null )
      size += to.length;
    cc = msg.findStringArray( "cc" );
    if( cc != null )
      size += cc.length;
    bcc = msg.findStringArray( "bcc" );
    if( bcc != null )
      size += bcc.length;
    compose.SetAddressees( to, cc, bcc );
    
    if( size < 1 )
      compose.SwitchToFirstAddress();
    else
      compose.SwitchToSubject();
    compose.ResetCursors();

    // The compose window keeps the incoming request after this method returns.
    compose.SetCallingIPC( incoming );
    compose.show();
    Email.GetInstance().bringToForeground();
    Email.GetInstance().ResetCallerSafetyCheck();
  }
  
  
  
 /*
  * DisplayRestorationAlert()
  */
  private final void DisplayRestorationAlert() {
    Email.GetInstance().getAlert( 276, null ).show();
    Email.GetInstance().bringToForeground();
  }
}
