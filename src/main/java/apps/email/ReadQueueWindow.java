/*
 * Shows a progress dialog while a mail body is queued for reading, then turns the result into a
 * follow-up event. init puts the subject into the message text and binds the progress bar, a
 * Set...Action method picks the action code, and show enqueues the body with that code and starts
 * a 250 ms timer that animates the bar. When a matching action event arrives while visible, the
 * dialog hides and sends a mapped event carrying the event's argument through sendEventToWindow;
 * arrivals after hiding are swallowed.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Timer;
import danger.ui.DialogWindow;
import danger.ui.ProgressBar;
import danger.ui.StaticTextBox;
import danger.util.format.StringFormat;

public class ReadQueueWindow extends DialogWindow implements EmailCommands,EmailEvents,SystemStrings,EmailResources{


    /**
     * Four characters are packed into one int with the first character in the top byte; the
     * missing shift on BODY_REPLY_ALL's last character is the same as a shift of zero.
     */
    static final int BODY_READ = ('R'<<24)|('E'<<16)|('A'<<8)|('D'<<0);
    static final int BODY_REPLY = ('R'<<24)|('P'<<16)|('L'<<8)|('Y'<<0);
    static final int BODY_REPLY_ALL = ('R'<<24)|('A'<<16)|('L'<<8)|('L');
    static final int BODY_REPLY_TO_SENDER = ('R'<<24)|('P'<<16)|('S'<<8)|('R'<<0);
    static final int BODY_FORWARD = ('F'<<24)|('W'<<16)|('R'<<8)|('D'<<0);
    static final int BODY_RESEND = ('R'<<24)|('S'<<16)|('N'<<8)|('D'<<0);

    private MailWorker mQueue;
    private MailBody mMail;
    /**
     * Stays 0 unless a Set...Action method runs before show, since show passes it to the queue.
     */
    private int mAction;

    private ProgressBar mStatusBar;
    private Timer mTimer;


    /**
     * Must run before show, which uses mQueue and mMail; text box 1's current text serves as the
     * format template for the subject.
     */
    public void init(MailWorker queue,MailBody body ){

        StaticTextBox msg = (StaticTextBox)getDescendantWithID(1);
        msg.setText(StringFormat.withFormat(msg.getText(),body.GetSubject()));

        mStatusBar = (ProgressBar)getDescendantWithID(2);
        mQueue = queue;
        mMail = body;

    }

    public final void show(){

        super.show();
        // The body is enqueued on every show; the timer is created once and restarted on later
        // shows.
        mQueue.EnqueueForRead(mMail,this,mAction);
        if (mTimer == null)
               mTimer = new Timer(250,true,this);
        mTimer.start();


    }

    public final void hide(){

        super.hide();
        // Stopping the timer here keeps the bar from advancing while hidden.
        if (mTimer != null)
            mTimer.stop();

    }

    public final boolean receiveEvent(Event event){

       switch (event.type)
       {

            case 56:

        		// A hidden dialog consumes event 56 with no effect; a visible one hides and
        		// re-sends a new event 56 to the window.
        		if (isVisible() == false){

        		 return true;

               }
    	       else{

         		hide();
                sendEventToWindow(new Event(56));
         		return true;

               }


        	case 32770:

     		   // Hides without forwarding anything.
     		   hide();
     		   return true;

            case BODY_READ:


               // All six action cases follow this pattern, mapping READ to 1, REPLY to 5,
               // REPLY_ALL to 6, REPLY_TO_SENDER to 57, FORWARD to 7 and RESEND to 43; the
               // visibility check stops an event arriving after hide from being forwarded.
               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(1, 0, 0, event.argument));
                return true;

               }


            case BODY_REPLY:


               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(5, 0, 0, event.argument));
                return true;

               }

            case BODY_REPLY_ALL:


               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(6, 0, 0, event.argument));
                return true;

               }

            case BODY_REPLY_TO_SENDER:


               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(57, 0, 0, event.argument));
                return true;

               }

            case BODY_FORWARD:


               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(7, 0, 0, event.argument));
                return true;

               }

            case BODY_RESEND:


               if (isVisible() == false){

                return true;

               }
               else{

                hide();
                sendEventToWindow(new Event(43, 0, 0, event.argument));
                return true;

               }


            case -26:   // timer tick: advance the progress bar

 		         // Unlike the action cases, the tick breaks out and still reaches
 		         // super.receiveEvent.
 		         mStatusBar.advanceState();
 		         mStatusBar.invalidate();
                 break;

            default:

                 break;


       }

       return super.receiveEvent(event);

    }

    /**
     * Each setter only records the code and must be called before show to take effect.
     */
    public final void SetReadAction(){

        mAction = BODY_READ;

    }

    public final void SetReplyAction(){

        mAction = BODY_REPLY;

    }

    public final void SetReplyAllAction(){

        mAction = BODY_REPLY_ALL;

    }

    public final void SetReplyToSenderAction(){

        mAction = BODY_REPLY_TO_SENDER;

    }

    public final void SetForwardAction(){

        mAction = BODY_FORWARD;

    }

    public final void SetResendAction(){

        mAction = BODY_RESEND;

    }

}
