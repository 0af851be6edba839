package apps.telephone;

import danger.SystemStrings;
import danger.app.Event;
import danger.audio.Meta;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.StaticText;

/**********************************************************************************
**
** SpeedDialDialog
**
**********************************************************************************/
class SpeedDialDialog extends DialogWindow implements Resources, SystemStrings
{
    /**********************************************************************************
    **
    ** Constants
    **
    **********************************************************************************/
    static final int    LEFT_MARGIN 		    = 5; // pixel left margin between elements
    static final int    kShortCutMenuWidth      = 46;
    static final int    kEntryFieldWidth        = 130;
    
    static final int    kEventOk                = 0;    
    static final int    kEventIgnore            = 1;
    static final int    kEventTypeAheadNameSelected = 2;
    static final int    kEventDelete            = 4;
    static final int    kEventCancel            = 5;

    
    /**********************************************************************************
    **
    ** Members
    **
    **********************************************************************************/
    SpeedDialInfo       mInfo;
    Event               mEditDoneEvent;
    PopupMenu           mShortCutMenu;
    NameField           mNameField;
    PhoneNumberTextField mNumberField;
    
    /**********************************************************************************
    ** Init
    **********************************************************************************/
    private final void Init (String name, String phoneNumber)
    {
        // lay out contents
        
        Layout ();
        
        // fill in the text fields?
        
        if (name != null)
            mNameField.setText (name);
            
        if (phoneNumber != null && phoneNumber.length() > 0)
            mNumberField.setPhoneNumber(phoneNumber);
    }                               
    
    /**********************************************************************************
    ** Layout
    **********************************************************************************/
    private final void Layout ()
    {
        // is the info for a voicemail entity?
        
        boolean voicemail = false;
        
        if (mInfo != null && mInfo.IsVoiceMailEntry ())
            voicemail = true;
        
        // name
        
        Font f = Font.findBoldSystemFont();             
        StaticText text = new StaticText (Telephone.sMe.getString (221), f);
        
        addChild (text);
        text.setLeft (LEFT_MARGIN);
        text.show ();

        // add the popup short cut menu
        
        mShortCutMenu = new PopupMenu (null);
                
        addChild (mShortCutMenu);
        mShortCutMenu.show ();
        mShortCutMenu.setWidth (kShortCutMenuWidth);
        Layout.positionToRight (mShortCutMenu, text, 2);
        Layout.alignVertical (text, mShortCutMenu);
                
        // fill in the short cut menu list
        
        FillInShortCutMenu ();
        
        // add name field
        
        mNameField = new NameField (new ContactsFinder ());        
        addChild (mNameField);
        mNameField.SetContactSelectedEvent (new Event (this, kEventTypeAheadNameSelected));
        mNameField.show ();
        mNameField.setLeft (mShortCutMenu.getLeft ());
        mNameField.setWidth (kEntryFieldWidth);
        Layout.positionBelow (mNameField, mShortCutMenu, 2);

        // lay out label
        
        text = new StaticText (Telephone.sMe.getString (225), f);        
        addChild (text);
        text.show ();
        Layout.positionToLeft (text, mNameField, 2);
        Layout.alignVertical (text, mNameField);
                
        // add the number field
        
        mNumberField = new PhoneNumberTextField ();
        addChild (mNumberField);
        mNumberField.show ();
        mNumberField.setLeft (mShortCutMenu.getLeft());
        mNumberField.setWidth (kEntryFieldWidth);
        Layout.positionBelow (mNumberField, mNameField, 2);

        // lay out label       
        
        text = new StaticText (Telephone.sMe.getString (226), f);        
        addChild (text);
        text.show ();
        Layout.positionToLeft (text, mNumberField, 2);
        Layout.alignVertical (text, mNumberField);
        
        // add buttons
        
        String s = (mInfo == null) ? Telephone.sMe.getString(227) : Strings.get (-9071);

        addBottomFrameButton (s, kEventOk, 0, null, '\u0002');  
        
        // make everything as small as possible and adopt it
        
        snapToChildren (LEFT_MARGIN, 5, LEFT_MARGIN, 5);

        // set default focus to menu or number field (for voicemail)

        if (voicemail)
        {
            mShortCutMenu.disable ();
            mNameField.disable ();
             
            setFocusedChild (mNumberField);
        }
        else
            setFocusedChild (mShortCutMenu);
            
        // disable auto hide of this window when a button is pressed
        
        setHideOnButtonEvent (false);
        
        // clicking the close box is the same as pressing cancel
                
		setCancelButtonEvent (new Event (this, kEventCancel));
    }           
    
    /**********************************************************************************
    ** FillInShortCutMenu
    **********************************************************************************/
    private final void FillInShortCutMenu ()
    {
        // get list of speed dial
                        
        SpeedDialInfo[] infos = SpeedDialInfo.GetInfos ();

        mShortCutMenu.setValue (0);

        // loop through available favorites and add them to menu if they're free
        
        for (int i = 0; i < infos.length; i++)
        {
            if (infos[i] == null)
            {
                mShortCutMenu.addItem 
                    (new StringBuffer ().append (1+i).toString(), 1, 49 + i, null, this);               
            }
            else
            if (infos[i] == mInfo)
            {
                // the favorite is already assigned to this entry, so add it and set selection
                
                mShortCutMenu.addItem 
                    (new StringBuffer ().append (1+i).toString(), 1, 49 + i, null, this);               
                mShortCutMenu.setValue (mShortCutMenu.itemCount() - 1);             
            }
        }
    }   
    
    /**********************************************************************************
    ** show
    **********************************************************************************/
    public void show ()
    {
        super.show ();

        Telephone.sMe.OnSecondaryWindowShow ();
    }   

    /**********************************************************************************
    ** hide
    **********************************************************************************/
    public void hide ()
    {
        super.hide ();
        
        Telephone.sMe.OnSecondaryWindowHide ();
    }   
    
    /**********************************************************************************
    ** receiveEvent
    **********************************************************************************/
    public boolean receiveEvent (Event event)
    {
        boolean result = false;
        
        switch (event.type)
        {
            // OK button pressed
            
            case kEventOk:
                // we need to have a phone number to do anything
                //
                if (mNumberField.length () == 0)
                {
                    Meta.play (1879048194);                  
                    Telephone.sMe.showAlert (261);
                    result = true;
                    break;
                }
                
                // was the info NULL explicitly?
                
                if (mInfo == null)
                {
                    // make sure we have valid entry
                    //
                    String num = mNumberField.toString ();
                    
                    if (num.length() > 0)
                    {
                        String name = mNameField.toString ();
                        
                        // make sure we have valid name
                        //
                        if (name.length() == 0)
                            name = Telephone.sMe.getString (222);

                        mInfo = SpeedDialInfo.Add 
                            (name, num, (char) mShortCutMenu.getItem(mShortCutMenu.getValue()).getEvent ().data);
                    }
                }
                else
                   	mInfo.Update
				   		(mNameField.toString (), 
				    	mNumberField.toString (),  
                        (char) mShortCutMenu.getItem(mShortCutMenu.getValue()).getEvent ().data);

                if (mEditDoneEvent != null)
                {
                    mEditDoneEvent.argument = mInfo;
                    mEditDoneEvent.sendToTarget ();
                }
                
                // done
                
                hide ();
                result = true;
                break;              
            
            case kEventTypeAheadNameSelected:
                // a contact was picked; fill in its number
                String selectedNumber = (String) event.argument;                
                mNumberField.setPhoneNumber(selectedNumber);
                result = true;
                break;
            
            case kEventDelete:
                if (mInfo != null && !mInfo.IsVoiceMailEntry ())
                    mInfo.Delete ();
				else
					Meta.play (1879048194);
                
                if (mEditDoneEvent != null)
                {
                    mEditDoneEvent.argument = null;
                    mEditDoneEvent.sendToTarget ();
                }
                
                // done
                
                hide ();
                result = true;
                break;              
				
			case kEventCancel:
				hide ();
				result = true;
				break;
        }
        
        // if we did not handle the event, send it along
        //
        if (!result)
            result = super.receiveEvent (event);
        
        return (result);
    }   

    /**********************************************************************************
    ** SetEditDoneEvent
    **********************************************************************************/
    public void SetEditDoneEvent (Event event)  
    {
        mEditDoneEvent = event; 
    }   
    
    /**********************************************************************************
    ** SpeedDialDialog
    **********************************************************************************/
    SpeedDialDialog ()
    {
        this (null, null);
    }

    /**********************************************************************************
    ** SpeedDialDialog
    **********************************************************************************/
    SpeedDialDialog (CallInfo info)
    {
        super (Telephone.sMe.getString (219), 0);

		if (info.mEntryLabel != null && info.mEntryLabel.length () > 0)
        {
        	Init (new StringBuffer ().append(info.mEntryName).append (": ").append (info.mEntryLabel).toString(),
				   info.mPhoneNumber);
        }
		else                  
        	Init (info.mEntryName, info.mPhoneNumber);
    }
    
    /**********************************************************************************
    ** SpeedDialDialog
    **********************************************************************************/
    SpeedDialDialog (String name, String number)
    {
        super (Telephone.sMe.getString (219), 0);
        
        Init (name, number);
    }

    /**********************************************************************************
    ** SpeedDialDialog
    **********************************************************************************/
    SpeedDialDialog (SpeedDialInfo info)
    {
        super (Telephone.sMe.getString (220), 0);
        
        // have the delete button?
        
        if (info.IsVoiceMailEntry () == false)
            addFrameButton (4, Telephone.sMe.getString (209), kEventDelete, 0, null);
        
        mInfo = info;
        Layout ();
        mNameField.setText (info.mFavoriteLabel);
        mNumberField.setPhoneNumber(info.GetPhoneNumber());       
    }   
}
