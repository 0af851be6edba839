package apps.sms;

import danger.app.Event;
import danger.internal.DialTextField;
import danger.internal.PhoneUtils;
import danger.ui.Button;
import danger.ui.Font;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.Pen;
import danger.ui.ScreenWindow;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.util.format.StringFormat;

/**
 * 
 * A window used to compose/reply to a message.
 *
 */
public class SMSComposeWindow extends ScreenWindow
    implements SMSCommands, SMSConstants
{
/////////////////////////////////////////////////////////////////////////////
//	Static Data Members
/////////////////////////////////////////////////////////////////////////////

    /* Added the debugging menu items.*/
    private static boolean sDebugAddedMenuItems = false;
    
/////////////////////////////////////////////////////////////////////////////
//	Data Members
/////////////////////////////////////////////////////////////////////////////

    /* The message container for the message being replied to or forwarded.*/
    private SMSMessageContainer mReferenceMessage;
    
    /* The worker thread for this SMS instance.*/
    private SMSWorkerThread mWorkerThread = SMSWorkerThread.Instance();
    /* The "sending" progress dialog.*/
    private SMSProgressDialog mProgressDialog;
    
    /* The label for the "To:" button.*/
    private StaticText mAddressLabel;
    /* The "To:" text field where the address gets entered.*/
    private DialTextField mAddressTextField;
    /* The body text field where the user types the body of the SMS.*/
    private SMSEditText mBodyEditText;
    /* The status label displays the length of the body of the SMS.*/
    private StaticText mStatusLabel;
    /* The send button.*/
    private Button mSendButton;
    
    /* The type of compose that is occurring.*/
    private int mComposeMode;
    
    
/////////////////////////////////////////////////////////////////////////////
//	Public Methods
/////////////////////////////////////////////////////////////////////////////
    
    /**
     * When the view decodes its subviews.
     */
    public void onDecoded()
    {
        ScrollView scrollView;
        
        // Retrieve the ID'd descendants.
        scrollView = (ScrollView) getDescendantWithID(1);
        mAddressLabel = (StaticText) scrollView.getDescendantWithID(2);
        mAddressTextField = (DialTextField) scrollView.getDescendantWithID(3);
        mBodyEditText = (SMSEditText) scrollView.getDescendantWithID(4);
        mStatusLabel = (StaticText) scrollView.getDescendantWithID(5);
        mSendButton = (Button) scrollView.getDescendantWithID(6);
        mBodyEditText.setComposeWindow(this);
        
        // Change the body frame.
        mBodyEditText.setHeight((mSendButton.getFrame().top - mBodyEditText.getFrame().top) - 2);

        // Formatting stuff.
        scrollView.setBackgroundColor(mStyle.getColor(28));
        
        mAddressLabel.setTransparent(true);
        mAddressLabel.setFont(Font.findBoldSystemFont());
        
        mAddressTextField.setEvent(new Event(this, 38));
        
        mStatusLabel.setTransparent(true);
        
        // Obtain the progress dialog.
        mProgressDialog = (SMSProgressDialog) SMSResources.GetDialogWindow(75);
        mProgressDialog.setTitle(SMSResources.GetString(64));
        mProgressDialog.setDescription(SMSResources.GetString(68));
        
        // Must specify the compose mode or else it will be treated as a forward.
        mComposeMode = 100;
        
        // Give the To box the focus.
        setFocusedDescendant(mAddressTextField);
    }
    
    /**
     * This function updates commands depending on whether or not the user
     * has opened the edit menu or options menu.
     */
    public void adjustActionMenuState()
    {
        Menu actionMenu;
        MenuItem item;
        
        // Retrieve the menu.
        actionMenu = getActionMenu();
        
        // Enable and disable menu items.
        item = actionMenu.getItemWithID(1);
        item.setEnabled(mAddressTextField.hasDialableSelection());
        
        item = actionMenu.getItemWithID(2);
        item.setEnabled(!((mAddressTextField.getPhoneNumber() == null) || (mAddressTextField.getPhoneNumber().length() <= 0)));
        
        // Update the text editing menu items.
        actionMenu.updateTextEditItems(this);
        
        // Add the debugging menu items.
        if (SMSDebug.DEBUG_BUILD) this.debugAddDebugMenuItems(actionMenu);
    }

    /**
     * This method handles widget up commands.
     * @param id The id of the widget.
     * @param event The event containing the data.
     * @return true if the event was handled.  false otherwise.
     */
    public boolean eventWidgetUp(int id, Event event)
    {
        boolean handled = true;
        
        if (id == -3)
        {
            // Check to see if there is text in the address and body so we can just decide to dismiss this
            // without asking.
            if (!(mAddressTextField.isEmpty() && (mBodyEditText.length() == 0)))
            {
                // Ask the user before dismissing the composed message.
                SMS.getInstance().getResources().getAlert(103, this).show();
            }
            else
            {
                this.hide();
            }
        }
        else
        {
            handled = super.eventWidgetUp(id, event);
        }
        return handled;
    }

    /**
     * This function handles events that are passed to this window (or views that are children of
     * this window).
     * @param event The event.
     * @return true if the event needs no further handling higher in the view hierarchy.  false
     * otherwise.
     */
    public boolean receiveEvent(Event event)
    {
        boolean handled;
        
        // Handle the event.
        switch (event.type)
        {
            case 6:
                sendMessage();
                handled = true;
                break;
                
            case 10:
                sendEventToWindow(new Event(SMS.getInstance(), 10, 0, 0, mAddressTextField.getPhoneNumber()));
                handled = true;
                break;
                
            case 15:
                this.hide();
                handled = true;
                break;
                
            case 34:
                handleSendMessageCompleted(event);
                handled = true;
                break;
                
            case 38:
                this.updateSendButton();
                handled = true;
                break;
                
            case 47:
                this.hide();
                handled = true;
                break;
                
            case 9003: 
                this.debugCreateDebugBody(event.data);
                handled = true;
                break;

            case 9006: 
                this.debugCreateDefaultAlphabet();
                handled = true;
                break;

            case 9007: 
                SMSTestSuite.decodeUsingCommonEncodingExtension(mAddressTextField.getPhoneNumber());
                handled = true;
                break;
                
            default:
                handled = super.receiveEvent(event);
                break;
        }
        
        return handled;
    }
    
    /**
     * This method paints the background of the dialog.
     */
    public void paint(Pen pen)
    {
        // Draw the base.
        pen.setColor(mStyle.getColor(28));
        pen.fillRoundRect(this.getBounds(), 3, 3);
        
        // Let others paint.
        this.paintChildren(pen);
    }
    
    /**
     * This method initializes the fields of the compose window.
     * @param composeType -
     * for a reply, the address is filled in and the body is left empty.
     * for a forward, the address is left empty and the body is the prefixed body of the
     *  message being forwarded.
     * for a resend, both the address and the body are filled in.
     * otherwise, whatever address and body are given are filled in.
     * @param address The phone number address to put in the "To" field.
     * @param body The body of the message to put in the body field.
     * @param referenceMessage The message being replied to, forwarded or resent.
     */
    public void setComposeFields(int composeType, String address, String body, SMSMessageContainer referenceMessage)
    {
        // Initialize compose fields.
        mComposeMode = composeType;
        mReferenceMessage = referenceMessage;
        
        switch (mComposeMode)
        {
            case 101:
                // Set the title.
                this.setTitle(SMSResources.GetString(19));
                // Set the fields.
                mAddressTextField.setPhoneNumber(address);
                mBodyEditText.setText("");
                // Give the body text area focus.
                setFocusedDescendant(mBodyEditText);
                break;
            case 102:
                // Set the title.
                this.setTitle(SMSResources.GetString(21));
                // Set the fields.
                mAddressTextField.setPhoneNumber("");
                mBodyEditText.setText(SMSResources.GetString(55) + body);
                // Give the address area focus.
                setFocusedDescendant(mAddressTextField);
                break;
            case 103:
                // Set the title.
                this.setTitle(SMSResources.GetString(50));
                // Set the fields.
                mAddressTextField.setPhoneNumber(address);
                mBodyEditText.setText(body);
                // Give the send button focus.
                setFocusedDescendant(mSendButton);
                break; 
            default:
                // Set the title.
                this.setTitle(SMSResources.GetString(50));
                // Set the fields.
                mAddressTextField.setPhoneNumber(address != null ? address : "");
                mBodyEditText.setText(body != null ? body : "");
                
                if (address != null)
                {
                    // Give the body text area focus.
                    setFocusedDescendant(mBodyEditText);
                }
                else
                {
                    // Give the address area focus.
                    setFocusedDescendant(mAddressTextField);
                }
                break;
        }
        
        // Initialize the state of the send button.
        this.updateSendButton();
    }
    
    /**
     * This method displays the number of characters remaining in the message.
     * @param characterCount The number of characters remaining in the body of the message.
     */
    public void setCharacterCountString(int characterCount)
    {
        String characterCountString;
        
        // Create the status string.
        characterCountString = StringFormat.fromRsrc(90,
            String.valueOf(characterCount));
        // Show the status.
        mStatusLabel.setText(characterCountString);
        mStatusLabel.invalidate();
    }
    
    
/////////////////////////////////////////////////////////////////////////////
//	Private Methods
/////////////////////////////////////////////////////////////////////////////
    
    /**
     * This method sends the created message.
     */
    private final void sendMessage()
    {
        SMSTransaction transaction;
        SMSTaskContainer task;
        String phoneNumber;
        Event finishedEvent;
        
        // Create the transaction data.
        phoneNumber = PhoneUtils.filterStringForDial(mAddressTextField.getPhoneNumber());
        transaction = new SMSTransaction(phoneNumber, mBodyEditText.toString(), mComposeMode, mReferenceMessage);
        // Create the notification event.
        finishedEvent = new Event(this, 34);
        // Create the task container.
        task = new SMSTaskContainer(510, transaction,
            false, finishedEvent);
        
        // Display the alert.
        mProgressDialog.show();
        // Access the worker thread to process the message.
        mWorkerThread.queueTask(task);
    }
    
    /**
     * This method is called after sending a message is completed.
     */
    private final void handleSendMessageCompleted(Event event)
    {
        // Hide the "sending" alert.
        mProgressDialog.hide();
        
        if (event.data == 1)
        {
            // Send the alert indicating that the send was successful.
            SMSResources.getAlertWindow(120, this).show();
        }
        else
        {
            // Send the alert indicating that the send failed.
            SMSResources.getAlertWindow(118, this).show();
        }
    }
    
    /**
     * This method updates the state of the send button so that it is enabled or disabled
     * depending on the contents of the To: field.
     */
    private final void updateSendButton()
    {
        // Enable or disable the send button depending on whether the To: field holds a dialable number.
        if (mAddressTextField.hasDialableSelection())
            mSendButton.enable();
        else
            mSendButton.disable();
    }
    
    
/////////////////////////////////////////////////////////////////////////////
//	DEBUGGING
/////////////////////////////////////////////////////////////////////////////

    /**
     * This function adds the debug body and default alphabet commands to the given
     * menu.
     * @param menu The debugging window menu.
     */
    private final void debugAddDebugMenuItems(Menu menu)
    {
        if (!sDebugAddedMenuItems)
        {
            menu.addDivider();

            menu.addItem("150 Character Body", 9003, 150, null, this);
            menu.addItem("155 Character Body", 9003, 155, null, this);
            menu.addItem("160 Character Body", 9003, 160, null, this);
            menu.addItem("Show Default Alphabet", 9006, 0, null, this);

            sDebugAddedMenuItems = true;
        }
    }

    /**
     * Creates a debug body for the SMS message.
     * @param length the length of the text.
     */
    private final void debugCreateDebugBody(int length)
    {
        String text;

        // Start the text with the requested length.
        text = "" + length;

        // Fill the text with letters, with a space every tenth character.
        for (int index = 0; index < (length - 4); index++)
        {
            if ((index % 10) == 0)
            {
                text = text + ' ';
            }
            else
            {
                text = text + (char) (97 + (index % 26));
            }
        }

        text = text + '.';

        // Put the text in the text field.
        mBodyEditText.setText(text);
    }
    
    /**
     * Puts the characters of the default alphabet in the body.
     */
    private final void debugCreateDefaultAlphabet()
    {
        String defaultString = "";
        
        defaultString += "@£$¥èéùìòÇ\nØø\rÅåΔ_ΦΓΛΩΠΨΣΘΞ\u0000ÆæßÉ !\"#¤%&'()*+,-./0123456789:;<=>?¡ABCDEFGHIJKLMNO" +
            "PQRSTUVWXYZÄÖÑÜ§¿abcdefghijklmnopqrstuvwxyzäöñüà";

        mBodyEditText.setText(defaultString);
    }
}
