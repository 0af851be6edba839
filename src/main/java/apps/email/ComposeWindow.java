/*
 * Edits one outgoing mail. Init builds a ComposeView that fills the window and, when given a mail,
 * copies its addressees, subject and body into it and records any reply, forward or draft
 * original. The getters read back the view's To, CC and BCC field vectors and its subject and
 * message editors. BuildDraft turns those into a new MailBody and either saves it through
 * SaveAsDraft or sends it to the app as a DraftRec in event 17. The close paths (widget -3 and
 * events 16, 18 and 38) hide the window and call CloseComposeWindow, and hide first completes any
 * pending IPC caller.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.app.IPCIncoming;
import danger.app.Registrar;
import danger.internal.BitmapIDs;
import danger.system.Bitmaps;
import danger.ui.AlertWindow;
import danger.ui.Menu;
import danger.ui.MenuItem;
import danger.ui.ScreenWindow;
import danger.ui.View;
import danger.ui.Window;
import danger.ui.photopicker.PhotoPicker;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

public class ComposeWindow extends ScreenWindow implements EmailCommands, EmailResources, 
SystemStrings, EmailStrings, AppResources, BitmapIDs {
	
	/**
	 * The four flags are distinct powers of two, so any of them can be ORed together into one int.
	 */
	public static final int NO_AT_SIGN = 1;
	public static final int DOUBLE_AT_SIGN = 2;
	public static final int NOTHING_BEFORE = 4;
	public static final int NOTHING_AFTER = 8;
	
	/**
	 * Only stored and returned through SetReturnWindow and GetReturnWindow here.
	 */
	private Window mReturnWindow;
	private ComposeView mView;
	/**
	 * The mail passed to Init; after construction it is read only by the SetAddressees call in
	 * Init.
	 */
	private MailBody mMail;
	private MailBody mReplyOriginal;
	private MailBody mForwardOriginal;
	/**
	 * Set only when Init runs with its draft flag true; while non-null it changes the action menu
	 * and makes BuildDraft link the new draft back to it.
	 */
	private MailBody mDraftOriginal;
	
	/**
	 * Created on the first AttachPhoto and reused afterwards; its result goes to mView as event
	 * 36.
	 */
	PhotoPicker mPhotoPicker;
	/**
	 * When non-null, hide completes this IPC before the window goes away.
	 */
	private IPCIncoming mCallingIPC;
	
    /**
     * The two flags are passed on to SetReplyOriginal and SetForwardOriginal as fromDraft and
     * dataDetector, and dd also decides whether the signature is stripped.
     */
    private final void Init(MailBody mailBody, boolean dc, boolean dd)
    {
    	String strCompose = Email.GetInstance().getString(97);
        setTitle(strCompose);

    	setIcon(Email.GetInstance().getBitmap(-1005));
    	
		mMail = mailBody;
		
    	mView = new ComposeView();
        mView.setPosition(0, 0);
        mView.setActualSize(getWidth(), getHeight());
        mView.setBackgroundColor(mStyle.getColor(28));
        addChild(mView);
        mView.show();
        setFocusedChild(mView);
        
        // mView.Init runs before any field is filled, because every setter below writes into
        // mView's field vectors and editors.
        mView.Init(mailBody);
        
        // fill the fields from the given mail
        if (mailBody != null)
        {
			SetAddressees(mMail);
			
			SetSubject(mailBody.GetSubject());
			// With dd set, the profile signature is cut from the end of the body and the stored
			// insertion point is not restored; otherwise the body is kept whole and the cursor is
			// put back where it was saved.
			if (dd)
			{
				String stripped = RemoveSignature(mailBody.GetBody());
				SetBody(stripped);
			}
			else
			{
				SetBody(mailBody.GetBody());
				SetInsertionPoint(mailBody.GetInsertionPoint());
			}
			if (dc)
				mDraftOriginal = mailBody;
			
			// Reply takes precedence over forward; the original is fetched by UID, and a null
			// lookup leaves the original fields unset because both setters return early on null.
			if (mailBody.IsAReply())
				SetReplyOriginal(DataManager.GetMailByUID(mailBody.GetOriginalItemReference()), dc, dd);
			else if (mailBody.IsAForward())
				SetForwardOriginal(DataManager.GetMailByUID(mailBody.GetOriginalItemReference()), dc, dd);
        }
    }
    
    /**
     * With an IPC caller, either returns to the sender and then pauses one second, or just
     * completes the IPC, depending on ReturnToCallerSafe; the window is hidden in every case.
     */
    public final void hide()
    {
		if (mCallingIPC != null)
		{
			if (Email.GetInstance().ReturnToCallerSafe())
			{
				// return to sender immediately
				Registrar.completeIPCReturnToSender(mCallingIPC);

				try
				{
					Thread.sleep(1000);
				}
				catch(Exception ex)
				{
					ex.printStackTrace();
				}
			}
			else
			{
				Registrar.completeIPC(mCallingIPC);        
			}
		}
        super.hide();
    }
    
    ////////////////////////////////////////////////////
    // EVENTS
    ////////////////////////////////////////////////////
    public final boolean eventWidgetUp(int id, Event ev)
    {
		switch ( id )
		{
			// A mail with any content is not closed here: an alert is shown that auto-dismisses
			// after 2000 ms and then delivers event 16 to this window, which saves a draft through
			// BuildDraftAndClose; an empty mail closes at once with nothing saved.
			case -3:
				if (EmptyMail() == false)
				{
					AlertWindow alert = Email.GetInstance().getAlert(284, null);
					alert.setAutoDismiss(2000, new Event(this, 16));
					alert.show();
				}
				else
				{
		    		hide();
		    		Email.GetInstance().CloseComposeWindow(this);
				}

				return true;
		}
		
		return super.eventWidgetUp(id, ev);
    }
    
    /**
     * Empty means no counted recipient, no subject text, no body text and no attachments; for
     * example a mail whose only CC is the profile's copy address and nothing else is still empty,
     * because ValidMessage ignores that address.
     */
    private final boolean EmptyMail()
    {
		if (ValidMessage()) return false;
		if (mView.mSubject.length() > 0) return false;
		if (mView.mMessage.length() > 0) return false;
		if (mView.mAttachments.size() > 0) return false;

		return true;
	}

    /**
     * The menu is rebuilt from scratch on every call, so enabled items and targets follow the
     * current focus and draft state.
     */
    public final void adjustActionMenuState()
    {
        Menu menu = getActionMenu();
        menu.removeAllItems();
        MenuItem mi;
        
        mi = menu.addItem(Email.GetInstance().getString(96), 10, 0, this, null);
        mi.setShortcut('M');
		
	    mi = menu.addItem(Email.GetInstance().getString(98), 16, 0, this, this);
        mi.setShortcut('\002');
        
        // The item that sends event 16 (save as draft) is disabled while EmptyMail holds, matching
        // the close path that skips saving empty mail.
        if (EmptyMail()) mi.disable();
        
        // divider
        menu.addDivider();

        menu.addItem(Email.GetInstance().getString(99), 1, 0, null, mView);
        mi = menu.addItem(Email.GetInstance().getString(100), 2, 0, null, mView);
		mi.setShortcut('G');
        mi = menu.addItem(Email.GetInstance().getString(101), 3, 0, null, mView);
		mi.setShortcut('H');
        
        // see if we're on an address field
		menu.addDivider();
	    View view = mView.getFocusedChild();
		// The address-field item appears only when the focused child is an AddressField whose
		// address text is non-empty.
		if ((view != null) && (view instanceof AddressField))
		{
			AddressField af = (AddressField) view;
			if (af.GetAddress().GetAddress().length() != 0)
			{
		        mi = menu.addItem(Email.GetInstance().getString(32), 4, 0, view, null);
		        mi.setShortcut('@');
		        mi.setIcon(Bitmaps.get( -3000 ));
			}
		}

        mi = menu.addItem(Email.GetInstance().getString(102), 34, 0, null, this);
        mi.setShortcut('P');
        mi.setIcon(Bitmaps.get( -3010 ));
         
        mi = menu.addItem(Email.GetInstance().getString(103), 35, 0, null, this);
		// Item 35 is enabled, and its event is redirected to mView with the focused attachment as
		// argument, only while an AttachmentView has focus.
		if (mView.getFocusedChild() instanceof AttachmentView)
		{
			mi.enable();
	        mi.setEvent(mView, 35, 0, mView.getFocusedChild());
		}
		else mi.disable();
        

        // divider
        menu.addDivider();
		// The event-18 item exists only for windows opened from a draft, because receiveEvent
		// ignores 18 otherwise.
		if (mDraftOriginal != null)
		{
	        mi = menu.addItem(Email.GetInstance().getString(70), 18, 0, this, this);
	        mi.setShortcut('\b',true);
	        // divider
			menu.addDivider();
		}
		
		menu.addTextEditItems(this);        
		menu.addDivider();

		// draft vs rendered
		if (mDraftOriginal == null)
		{			
	        mi = menu.addItem(Email.GetInstance().getString(292), 38, 0, this, this);
	        mi.setShortcut('.',true);
		}
		else
		{			
	        mi = menu.addItem(Email.GetInstance().getString(291), 38, 0, this, this);
	        mi.setShortcut('.');
		}
    }
    
    public final boolean receiveEvent( Event ev )
    {
    	switch ( ev.type )
    	{
    		case 16:
    			BuildDraftAndClose(/*justSave*/false);
    			return true;
    		// Closes the window and sends event 8 carrying mDraftOriginal to the app; without a
    		// draft original the event is consumed and nothing happens.
    		case 18:
    			if (mDraftOriginal != null)
				{
	        		hide();
					Email.GetInstance().CloseComposeWindow(this);
		    		sendEventToWindow(new Event(Email.GetInstance(), 8, 0, 1, mDraftOriginal));
				}
				return true;
		    case 34:
		    	AttachPhoto();
		    	return true;
         	// Closes without building a draft, unlike event 16.
         	case 38:
	    		hide();
				Email.GetInstance().CloseComposeWindow(this);
				return true;
		}
		return super.receiveEvent(ev);
    }
    
    /**
     * Empty mail builds no draft; for a window opened from a draft, an extra event 38 carrying the
     * old draft is sent after the new draft is built. The window is closed in every case.
     */
    public void BuildDraftAndClose(boolean justSave)
    {
    	if (EmptyMail() == false)
    	{
    		BuildDraft(justSave);
    		if (mDraftOriginal != null)
    		{
			    sendEventToWindow( new Event( Email.GetInstance(), 38, 0, 2, mDraftOriginal) );
    		}
    	}
	    Email.GetInstance().CloseComposeWindow(this);
		hide();
    }
    
    /**
     * The draft gets a UID from AddMailRecord right after its profile and profile addresses are
     * set, before recipients and content are copied in; the profile is then set a second time by
     * slot.
     */
    public final void BuildDraft(boolean justSave)
    {
    	boolean originalIsUnread = false;
    	MailBody draft = new MailBody();
    	
        MailProfile select = GetProfile();
        draft.SetProfile(select);
        draft.SetAddressesFromProfile(select);
        draft.mUID = DataManager.AddMailRecord(draft.mData);
        draft.SetProfile(select.GetSlot());
        
        // add the destinations
        Recipient[] toFields = GetToFields();
        draft.ClearToAddresses();
        for (int i = 0; i < toFields.length; i++)
        {
            draft.SetToName(i, toFields[i].GetName());
            draft.SetToAddress(i, toFields[i].GetAddress());
        }
        Recipient[] ccFields = GetCCFields();
        draft.ClearCCAddresses();
        for (int i = 0; i < ccFields.length; i++)
        {
            draft.SetCCName(i, ccFields[i].GetName());
            draft.SetCCAddress(i, ccFields[i].GetAddress());
        }
        Recipient[] bccFields = GetBCCFields();
        draft.ClearBCCAddresses();
        for (int i = 0; i < bccFields.length; i++)
        {
            draft.SetBCCName(i, bccFields[i].GetName());
            draft.SetBCCAddress(i, bccFields[i].GetAddress());
        }

        // add subject and body
        String subj = GetSubject();
        String body = GetBody();
        draft.SetSubject(subj);
        draft.SetBody(body);
        // Size counts characters only, for example a 5-character subject and 120-character body
        // give 125.
        draft.SetSize(subj.length()+body.length());
		draft.SetInsertionPoint(mView.mMessage.getInsertionPoint());
        
        // re-date to reflect saved
        draft.SetDateToNow();
        
        // attachments are already in place, but remove 'em if they got erased
		Attachment[] real = MailBody.PruneAttachments(GetAttachments());
        draft.SetFullyRead();
        // folder info
        draft.SetLastFolder("Drafts");
        draft.SetLastIndex(0);
        draft.SetCurrentFolder("Drafts");
        draft.SetCurrentIndex(0);
		
		// Reply original is linked before forward original; when a draft original exists, it is
		// linked afterwards through SetForwardOriginal and its unread state is carried into the
		// DraftRec.
		if (mReplyOriginal != null)
		{
			draft.SetReplyOriginal(mReplyOriginal);
		}
		else if (mForwardOriginal != null)
		{
			draft.SetForwardOriginal(mForwardOriginal);
        }

		if (mDraftOriginal != null)
		{
			draft.SetForwardOriginal(mDraftOriginal);
			draft.SetFromService();
			originalIsUnread = mDraftOriginal.IsUnread();
		}
        
        // and mark as read AND draft
        draft.SetRead();
        draft.SetDraft();
        draft.SetSaveCopy();
        
        // ship off
        if (justSave)
        {
			// save to newest version
			DraftRec dr = new DraftRec(draft, real, originalIsUnread);
	        Email.GetInstance().SaveAsDraft(dr);
	    }
	    else
	    {
			// create draft record
			DraftRec dr = new DraftRec(draft, real, originalIsUnread);
		    sendEventToWindow( new Event( Email.GetInstance(), 17, 0, 0, dr ) );
		}
    }

    ////////////////////////////////////////////////////
    // SIMPLE ADD/ACCESS OF PARTS
    ////////////////////////////////////////////////////
    public final void SetAddressees(MailDataRecord mail)
    {
        Recipient to;
        int count = 0;
        
		to = new Recipient();
        MailProfile pro = GetProfile();
		String copyAddress = pro.DefaultingGetCopyAddress();

        count = mail.NumToAddresses();
        for (int i = 0; i < count; i++)
        {
            to.SetName(mail.GetToName(i));
            to.SetAddress(mail.GetToAddress(i));
            if (i == 0)
            {
	            AddressField field = mView.GetAddressField(mView.mTo, 0);
				field.SetAddress(to);
            }
            else
	            mView.AddToField(to);
        }
        count = mail.NumCCAddresses();
        for (int i = 0; i < count; i++)
        {
            String address = mail.GetCCAddress(i);
            to.SetName(mail.GetCCName(i));
            to.SetAddress(address);
            CCField field = mView.AddCCField(to);
			
			// A CC equal to the profile copy address is marked as the outgoing copy only when the
			// profile sends copies non-blind; the BCC loop below does the same for blind copies.
			if (pro.GetSendCopies() && pro.GetBlind() == false)
			{
				// set CC to handle message copy
				if (address.equals(copyAddress)) mView.SetCopyOutgoing(field);
			}

        }
        count = mail.NumBCCAddresses();
        for (int i = 0; i < count; i++)
        {
            String address = mail.GetBCCAddress(i);
            to.SetName(mail.GetBCCName(i));
            to.SetAddress(address);
            BCCField field = mView.AddBCCField(to);

			if (pro.GetSendCopies() && pro.GetBlind())
			{
				if (address.equals(copyAddress)) mView.SetCopyOutgoing(field);
			}

        }

    }
    
    /**
     * Null arrays are skipped; the first To recipient fills the existing field 0, and the rest,
     * and all CC and BCC recipients, add new fields.
     */
    public final void SetAddressees(Recipient[] toFields, Recipient[] ccFields, Recipient[] bccFields)
    {

		if (toFields != null)
		{
        	if (toFields.length > 0)
        	{
            	AddressField field = mView.GetAddressField(mView.mTo, 0);
				Recipient rec = toFields[0];
				field.SetAddress(rec);
				for (int i = 1; i < toFields.length; i++)
				{
					mView.AddToField(toFields[i]);
				}
            }
        }
        if (ccFields != null)
        {
            for (int i = 0; i < ccFields.length; i++)
            {
                Recipient rec = ccFields[i];
                mView.AddCCField(rec);
            }
        }
        if (bccFields != null)
        {
            for (int i = 0; i < bccFields.length; i++)
            {
                Recipient rec = bccFields[i];
                mView.AddBCCField(rec);
            }
        }

    }

    /**
     * Each address string is wrapped in a new Recipient with only its address set; layout follows
     * the Recipient-array overload.
     */
    public final void SetAddressees(String[] toFields, String[] ccFields, String[] bccFields)
    {
    
		if (toFields != null)
		{
        	if (toFields.length > 0)
        	{
            	AddressField field = null;
				Recipient rec;
				
				rec = new Recipient();
				rec.SetAddress(toFields[0]);

            	field = mView.GetAddressField(mView.mTo, 0);
				field.SetAddress(rec);

				for (int i = 1; i < toFields.length; i++)
				{
					rec = new Recipient();
					rec.SetAddress(toFields[i]);
					mView.AddToField(rec);
				}
            }
        }
        if (ccFields != null)
        {
            for (int i = 0; i < ccFields.length; i++)
            {
                Recipient rec = new Recipient();
				rec.SetAddress(ccFields[i]);
                mView.AddCCField(rec);
            }
        }
        if (bccFields != null)
        {
            for (int i = 0; i < bccFields.length; i++)
            {
                Recipient rec = new Recipient();
				rec.SetAddress(bccFields[i]);
                mView.AddBCCField(rec);
            }
        }

    }
    
    public final void AddToAddress(Recipient to)
    {
        mView.AddToField(to);
    }
    
    
    public final void AddCCAddress(Recipient to)
    {
        mView.AddCCField(to);
    }
    
    
    public final void AddBCCAddress(Recipient to)
    {
        mView.AddBCCField(to);
    }

    /**
     * Returns one Recipient per To field in display order, including fields left empty;
     * GetCCFields and GetBCCFields work the same way.
     */
    public final Recipient[] GetToFields()
    {
        Recipient[] recs = new Recipient[mView.mTo.size()];
        for (int i = 0; i < recs.length; i++)
        {
            ToField view = (ToField)mView.mTo.elementAt(i);
            recs[i] = view.GetAddress();
        }
        return recs;
    }
    

    public final Recipient[] GetCCFields()
    {
        Recipient[] recs = new Recipient[mView.mCC.size()];
        for (int i = 0; i < recs.length; i++)
        {
            CCField view = (CCField)mView.mCC.elementAt(i);
            recs[i] = view.GetAddress();
        }
        return recs;
    }
    
    
    public final Recipient[] GetBCCFields()
    {
        Recipient[] recs = new Recipient[mView.mBCC.size()];
        for (int i = 0; i < recs.length; i++)
        {
            BCCField view = (BCCField)mView.mBCC.elementAt(i);
            recs[i] = view.GetAddress();
        }
        return recs;
    }
    
    /**
     * Clearing first means a null subject leaves the field empty rather than unchanged.
     */
    public final void SetSubject(String subj)
    {
        mView.mSubject.clear();
        if (subj == null) return;

		mView.mSubject.insert(subj);
    }
    
    /**
     * Bodies over 262144 characters are cut, e.g. a 300000-character body keeps its first 262144;
     * the length filter is removed for the insert and reinstalled so later typing stays within the
     * same limit.
     */
    public final void SetBody(String body)
    {
    	int sz = 0;
        mView.mMessage.clear();
        if (body == null) return;

        sz = body.length();
        if (sz > 262144) body = body.substring(0, 262144);
        // have to remove length filter in order to insert
        mView.mMessage.setInputFilter(null);
		mView.mMessage.insert(body);
		mView.mMessage.setInputFilter(TextInputFilter.newLengthFilter(262144));
    }

	final void SetInsertionPoint(int ip)
	{
		mView.mMessage.setInsertionPoint(ip);
	}

	public final void InsertIntoBody(String sub)
	{
		mView.mMessage.insert(sub);
	}

	public final void InsertIntoBody(char chr)
	{
		mView.mMessage.insert(chr);
	}

	public final void ResetCursors()
	{
		mView.mMessage.setInsertionPoint(0);
	}
	
	/**
	 * The attach request is posted as a low-priority event 73 to mView, so the images are added
	 * later, not during this call.
	 */
	public final void AttachImages(int[] ids)
	{
		sendLowPriorityEvent( new Event( mView, 73, 0, 0, ids ) );
	}
	
	public final String GetSubject() { return mView.mSubject.toString(); }
	public final Vector GetAttachments() { return mView.mAttachments; }
	public final String GetBody() { return mView.mMessage.toString(); }
    /**
     * Returns an empty string when there is no signature text, otherwise the signature prefixed
     * with a carriage return.
     */
    public final String GetSignature() 
    {
		if (mView.mSig == null) return "";
		if (mView.mSig.length() == 0) return "";
		StringBuffer sb = new StringBuffer("\r");
		sb.append(mView.mSig.toString());
        return sb.toString();
    }  

	/**
	 * The profile is the argument of the event attached to the currently selected From menu item;
	 * every item is expected to carry a MailProfile there.
	 */
	public final MailProfile GetProfile()
	{
		int index = mView.mFromMenu.getValue();
		MenuItem item = mView.mFromMenu.getItem(index);
		Event ev = item.getEvent();
		MailProfile prof = (MailProfile)ev.argument;
		return prof;
    }
	
	///////////////////////////////////
	// navigation
	///////////////////////////////////
	public final void SwitchToSubject()
	{
    	mView.setFocusedChild(mView.mSubject);
	}
	
	public final void SwitchToBody()
	{
    	mView.setFocusedChild(mView.mMessage);    
	}

	/**
	 * Expects at least one To field to exist.
	 */
	public final void SwitchToFirstAddress()
	{
		mView.setFocusedChild((View)mView.mTo.elementAt(0));
	}
   
    ////////////////////////////////////////////////////
    // ACCESSORS
    ////////////////////////////////////////////////////
    public String getTitle()
    {
        if (mTitle != null) return mTitle;
        return Email.GetInstance().getString(97);
    }
    
	public final MailBody GetReplyOriginal() { return mReplyOriginal; }
    /**
     * A null mail is ignored; the From profile is chosen from the original only when neither flag
     * is set.
     */
    public final void SetReplyOriginal(MailBody newMail, boolean fromDraft, boolean dataDetector)
    {
    	if (newMail == null)
    		return;
    	
    	mReplyOriginal = newMail;

		if (!(fromDraft | dataDetector))
			mView.SelectProfileFromOriginalMail(newMail);
	}
	
	public final MailBody GetForwardOriginal() { return mForwardOriginal; }
    /**
     * Beyond choosing the profile, a fresh forward also copies the original's attachments into the
     * view; with either flag set the attachments are left as they are.
     */
    public final void SetForwardOriginal(MailBody newMail, boolean fromDraft, boolean dataDetector)
    {
    	if (newMail == null)
    		return;
    		
        mForwardOriginal = newMail;
        
		if (!(fromDraft | dataDetector))
			mView.SelectProfileFromOriginalMail(newMail);
		
		if (fromDraft | dataDetector) return;

        // add existing attachments
       	mView.AddAttachments(newMail, true);
    }
    
    /**
     * Returns true as soon as any To field has text, or any CC or BCC field has text other than
     * the profile copy address, e.g. with non-blind copies to x, a mail whose only address is a CC
     * of x returns false.
     */
    public final boolean ValidMessage()
    {
    	String ccCopyAddress = "";
    	String bccCopyAddress = "";

    	MailProfile pro = GetProfile();
    	
		if (pro.GetSendCopies())
		{
			if (pro.GetBlind())
				bccCopyAddress = pro.DefaultingGetCopyAddress();
			else
				ccCopyAddress = pro.DefaultingGetCopyAddress();
		}

		int count = mView.mTo.size();
        for (int i = 0; i < count; i++)
        {
            ToField view = (ToField)mView.mTo.elementAt(i);
            String a = view.toString();
            if (StringUtils.isEmpty(a) == false) return true;
        }
        count = mView.mCC.size();
        for (int i = 0; i < count; i++)
        {
            CCField view = (CCField)mView.mCC.elementAt(i);
            String a = view.toString();
            
            // an empty field, or one matching your current copy address, doesn't count
			if (a.equals(ccCopyAddress) == false)
				if (StringUtils.isEmpty(a) == false) return true;
            
        }
        count = mView.mBCC.size();
        for (int i = 0; i < count; i++)
        {
            BCCField view = (BCCField)mView.mBCC.elementAt(i);
            String a = view.toString();
			if (a.equals(bccCopyAddress) == false)
				if (StringUtils.isEmpty(a) == false) return true;
        }
        return false;
	}
	
	/**
	 * Checks To, then CC, then BCC, returning the text of the first field EmailUtils.BogusAddress
	 * flags, or null; the type array is handed unchanged to every check.
	 */
	public final String FindInvalidAddress(int[] type)
	{
		int count = mView.mTo.size();
        for (int i = 0; i < count; i++)
        {
	        ToField tof = (ToField)mView.mTo.elementAt(i);
	        String possible = tof.toString();
			boolean failure = EmailUtils.BogusAddress(possible, type);
			if (failure) return possible;
        }
        
		count = mView.mCC.size();
        for (int i = 0; i < count; i++)
        {
	        CCField tof = (CCField)mView.mCC.elementAt(i);
	        String possible = tof.toString();
			boolean failure = EmailUtils.BogusAddress(possible, type);
			if (failure) return possible;
        }

		count = mView.mBCC.size();
        for (int i = 0; i < count; i++)
        {
	        BCCField tof = (BCCField)mView.mBCC.elementAt(i);
	        String possible = tof.toString();
			boolean failure = EmailUtils.BogusAddress(possible, type);
			if (failure) return possible;
        }
		return null;
	}
	
	private final void AttachPhoto()
	{
		if (mPhotoPicker == null)
		{
	    	mPhotoPicker = new PhotoPicker("Email");
	    	mPhotoPicker.setEvent(mView, 36);
		}
		mPhotoPicker.show();
	}
	
	public final void InsertExtraForwardTextParts()
	{
		mView.InsertExtraForwardTextParts(mForwardOriginal);
	}
	
	public final MailBody DraftOriginal() { return mDraftOriginal; }
	
	public final void SetCallingIPC(IPCIncoming ipc)
	{
		mCallingIPC = ipc;
	}
	
	/**
	 * Removes the profile signature only when the body ends with it exactly, e.g. body "Hi\nSig"
	 * with signature "Sig" gives "Hi\n"; a signature longer than the body makes regionMatches
	 * fail, so the body is returned unchanged.
	 */
	final String RemoveSignature(String body)
	{
		MailProfile pro = GetProfile();
		if (pro == null) return body;

		String sig = pro.GetSignature();
		if (StringUtils.isEmpty(sig)) return body;
		
		int bodyLen = body.length();
		int sigLen = sig.length();
		if (body.regionMatches(bodyLen-sigLen, sig, 0, sigLen))
		{
			return body.substring(0, bodyLen-sigLen);
		}
		
		return body;
	}
	
	public final void SetReturnWindow(Window ret)
	{
		mReturnWindow = ret;
	}
	
	public final Window GetReturnWindow()
	{
		return mReturnWindow;
	}
	
	
	//////////////////////////////
	// CTOR
	//////////////////////////////
    public ComposeWindow()
    {
    	Init(null, false, false);
    }
    
    public ComposeWindow(MailBody body, boolean draft, boolean dataDetector)
    {
    	Init(body, draft, dataDetector);
    }
    
}
