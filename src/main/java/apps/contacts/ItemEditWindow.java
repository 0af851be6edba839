package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.Listener;
import danger.internal.PhoneNumberTextField;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.DialogWindow;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.Rect;
import danger.ui.RingTonePicker;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

/** A Dialog Window for editing a Person Item.
    The set of valid Person Item types is defined by "kItem_*"
   
    Supported item types include:
	phone numbers
	E-Mails
	IM accounts
	URL
*/
@SuppressWarnings({"unchecked", "rawtypes"})
class ItemEditWindow extends DialogWindow implements Resources, ContactCommands, 
	SystemStrings {
	
	static final int kNotify_Default	= 0;
	static final int kNotify_Custom		= 1;
	
	static final int kItem_PhoneNumber	= 0;
	static final int kItem_EMail		= 1;
	static final int kItem_IMAccount	= 2;
	static final int kItem_URL			= 3;
	static final int kItem_StreetAddress= 4;
	
	ContactRecord mContact;
	int mItemType;
	
	LabelObject mItem;
	LabelObject mOriginalItem;
	boolean mIsNew;
	
	PopupMenu mLabelPopup;
	TextField mValueField;
	PhoneNumberTextField mPhoneNumberField;

	RingTonePicker mRingPicker;
	
	Listener mListener;
	int mEventType;
	
	// --------
	// ItemEditWindow.create()
	// --------
	/** Factory method.
		
		Street addresses are edited by an AddressEditWindow.
		Phone numbers are editable via a PhoneNumberTextField.
		E-Mail addresses are editable via a simple TextField.
	    IM accounts are editable via a simple TextField.
		URLs are editable via a simple TextField.
	*/
	public static ItemEditWindow create(ContactRecord contact, int itemType, LabelObject originalItem, 
			boolean isNew, int event, Listener listener) {
		switch (itemType) {
			case kItem_StreetAddress: {
				return AddressEditWindow.create(contact, itemType, originalItem, isNew, event, listener);
			}
				
			case kItem_PhoneNumber:
			default: {
				ItemEditWindow w  = new ItemEditWindow(contact, itemType, originalItem, isNew, event,
					listener);
				return w;
			}
		}
	}
	
	// --------
	// ItemEditWindow.init()
	// --------
	/**
		Initialize the ItemEditWindow object.
	*/
	public void init(ContactRecord contact, int itemType, LabelObject originalItem,
						boolean isNew, int event, Listener listener)
	{
		int KH=0;
		if (contact.IsCallingCard() || isNew) {
			if (itemType == kItem_StreetAddress) {
				removeFrameButtonWithID(1);
			}
		} else {
			if (itemType != kItem_StreetAddress) {
				addFrameButton(4, Strings.get(-9061),
								50, 0, null, (char)KH);
			}
		}
		mIsNew = isNew;
		int kDestWidth = 240;
		int kDestHeight = 90;
		Font.findBoldSystemFont();

		mEventType = event;
		mListener = listener;
		mContact = contact;
		mItemType = itemType;
		mOriginalItem = originalItem;
		mItem = mOriginalItem;

		if (itemType == kItem_StreetAddress) {
			setWidth(kDestWidth);
		} else {
			setSize(kDestWidth, kDestHeight);
		}
		switch (itemType) {
			case kItem_PhoneNumber: {
				String strPhone = Contacts.GetAppString(58);
				String strNumber = Contacts.GetAppString(38);
				String strTitleText = Contacts.GetAppString(37);
				Vector labels = Contacts.GetLabels();
				LayoutPhone(strPhone, strNumber, strTitleText, labels);
				UpdatePhone(((ContactPhoneRecord)originalItem).GetLabel(),
							((ContactPhoneRecord)originalItem).mPhoneNumber);				
				KH = kDestHeight + 37;
				setSize(kDestWidth, KH);
				break;
			}
				
			case kItem_EMail: {
				String strTitle = Contacts.GetAppString(59);
				String strLabel = Contacts.GetAppString(38);
				String strTitleText = Contacts.GetAppString(54);
				Vector services = Contacts.GetLabels();
				LayoutSimple(strTitle, strLabel, strTitleText, services);
				mValueField.setInputFilter(new EmailInputFilter());
				UpdateSimple(((ContactEmailRecord)originalItem).GetLabel(),
							 ((ContactEmailRecord)originalItem).mAddress);				
				break;
			}
				
			case kItem_IMAccount: {
				String strTitle = Contacts.GetAppString(60);
				String strLabel = Contacts.GetAppString(53);
				String strTitleText = Contacts.GetAppString(23);
				Vector services = Contacts.GetIMServices();
				LayoutSimple(strTitle, strLabel, strTitleText, services);
				mValueField.setInputFilter(TextInputFilter.newLengthFilter(32));
				UpdateSimple(((ContactIMRecord)originalItem).GetLabel(),
							 ((ContactIMRecord)originalItem).mIMAccount);				
				break;
			}
				
			case kItem_URL: {
				String strTitle = Contacts.GetAppString(61);
				String strLabel = Contacts.GetAppString(38);
				String strTitleText = Contacts.GetAppString(55);
				Vector services = Contacts.GetLabels();
				LayoutSimple(strTitle, strLabel, strTitleText, services);
				mValueField.setInputFilter(TextInputFilter.newLengthFilter(80));
				UpdateSimple(((ContactURLRecord)originalItem).GetLabel(),
							 ((ContactURLRecord)originalItem).mURL);				
				break;
			}
		}
		
		if (itemType != kItem_StreetAddress) {
			Button btnX = addBottomFrameButton(Strings.get(-9071), 24,
								0, null, '\u0002');
			if (getFocusedChild() == null) {
				setDefaultFrameButton(btnX);
			}
			setBorders(2,4,3,3);
			postLayout(itemType, originalItem);
		}
					
	}
	
	// --------
	// ItemEditWindow.postLayout()
	// --------
	/** Applies the selected label and works on a copy of the original item.
	*/
	final void postLayout(int itemType, LabelObject originalItem)
	{
		int nLabelSel = mLabelPopup.getValue();
		String strLabel = getLabelString(nLabelSel);
		
		switch (itemType) {
			case kItem_PhoneNumber: {
				ContactPhoneRecord obj = new ContactPhoneRecord((ContactPhoneRecord)originalItem);
				obj.SetLabel(strLabel);
				mItem = obj;
				break;
			}
				
			case kItem_EMail: {
				ContactEmailRecord obj = new ContactEmailRecord((ContactEmailRecord)originalItem);
				obj.SetLabel(strLabel);
				mItem = obj;
				break;
			}
				
			case kItem_IMAccount: {
				strLabel = getIMLabelString(nLabelSel);
				ContactIMRecord obj = new ContactIMRecord((ContactIMRecord)originalItem);
				obj.SetLabel(strLabel);
				mItem = obj;
				break;
			}
				
			case kItem_URL: {
				ContactURLRecord obj = new ContactURLRecord((ContactURLRecord)originalItem);
				obj.SetLabel(strLabel);
				mItem = obj;
				break;
			}
				
			case kItem_StreetAddress: {
				ContactAddressRecord obj = new ContactAddressRecord((ContactAddressRecord)originalItem);
				obj.SetLabel(strLabel);
				mItem = obj;
				break;
			}
		}
	}
	
	// --------
	// ItemEditWindow.LayoutSimple()
	// --------
	final void LayoutSimple(String strTitle, String strLabel,
								String strTitleText, Vector services)
	{
		Rect rectFrame = getContentRect();
		int frameWidth = rectFrame.getWidth();
		int frameLeft = rectFrame.left;
		
		setTitle(strTitle);

		LayoutLabelPopup(strLabel, services);
		
		StaticText titleText = new StaticText(strTitleText);
		titleText.setFont(Contacts.mBoldFont);
		Layout.positionBelow(titleText, mLabelPopup, frameLeft,
							 5);
		titleText.setWidth(45);
		titleText.setAlignment(1);
		
		addChild(titleText);
		titleText.show();
		
		final boolean kCanSpellCheck = true;
		final boolean kNoBackgroundColor = false;
		TextField valueField = new TextField(null,kCanSpellCheck,kNoBackgroundColor);
		mValueField = valueField;
		Layout.positionToRight(valueField, titleText,
								titleText.getTop()-3,
								2);
		valueField.setWidth(frameWidth - valueField.getLeft()
							- 4);
		valueField.setFont(Contacts.mBoldFont);
		addChild(valueField);
		valueField.show();
		
		setFocusedChild(valueField);		
	}
	
	// --------
	// LayoutLabelPopup()
	// --------
	void LayoutLabelPopup(String strLabel, Vector services)
	{
		final int kOffset = 4;
		Rect rectFrame = getContentRect();
		int frameLeft = rectFrame.left;
		int frameTop = 0;

		StaticText text = new StaticText(strLabel);
		text.setFont(Contacts.mBoldFont);
		text.setPosition(frameLeft, frameTop + kOffset);
		text.setWidth(45);
		text.setAlignment(1);
		addChild(text);
		text.show();
		
		PopupMenu labels = new PopupMenu("");
		mLabelPopup = labels;
		Layout.positionToRight(labels, text, text.getTop() - 2,
			2);
		labels.setSize(labels.getWidth() + Contacts.mBoldFont.getWidth("M")*12, labels.getHeight());
		
		if (mItemType != kItem_IMAccount) {
			labels.addItem(Contacts.kStrUnlabeled, 51, 0, null, this);
		}
		
		for (int n = 0, nCount = services.size(); n < nCount; n++) {
			IDString idstr = (IDString)(services.elementAt(n));
			if (0==idstr.mString.compareTo(Contacts.kStrUnlabeled)) {
				continue; // already added as the first entry
			}
			labels.addItem(idstr.mString, 51, idstr.mID, null, this);
		}
		
		addChild(labels);
		labels.show();		
	}
	
	// --------
	// ItemEditWindow.LayoutPhone()
	// --------
	final void LayoutPhone(String strTitle, String strLabel,
								String strTitleText, Vector services)
	{
		Rect rectFrame = getContentRect();
		int frameWidth = rectFrame.getWidth();
		int frameLeft = rectFrame.left;
		
		setTitle(strTitle);

		LayoutLabelPopup(strLabel, services);
		
		StaticText titleText = new StaticText(strTitleText);
		titleText.setFont(Contacts.mBoldFont);
		Layout.positionBelow(titleText, mLabelPopup, frameLeft,
							 5);
		titleText.setWidth(45);
		titleText.setAlignment(1);
		
		addChild(titleText);
		titleText.show();
		
		PhoneNumberTextField valueField = new PhoneNumberTextField();
		mValueField = valueField;
		mPhoneNumberField = valueField;
		Layout.positionToRight(valueField, titleText,
								titleText.getTop()-3,
								2);
		valueField.setWidth(frameWidth - valueField.getLeft()
							- 4);
		valueField.setFont(Contacts.mBoldFont);
		addChild(valueField);
		valueField.show();
					 
		mValueField.setInputFilter(TextInputFilter.newLengthFilter(32));
		String strRingTone = Contacts.GetAppString(56);
		
		GroupBox gbBuddy = new GroupBox(strRingTone);
		Layout.positionBelow(gbBuddy, mValueField, frameLeft+1, 4);
		gbBuddy.setWidth(frameWidth-8);
		final boolean kGroupBoxAutoResize = true;
		gbBuddy.setAutoResize(kGroupBoxAutoResize);
		addChild(gbBuddy);
		gbBuddy.show();
		
		RingTonePicker choices = new RingTonePicker();
		final int kRingPickerLeft = 2;
		final int kRingPickerTop = 12;
		choices.setPosition(kRingPickerLeft, kRingPickerTop);
		choices.setWidth(gbBuddy.getWidth()-(kRingPickerLeft*2));
		int kRingPickerFilter = 265;
		choices.setGroupFilter(kRingPickerFilter);		
		gbBuddy.addChild(choices);
		mRingPicker = choices;
		choices.show();
		
		setFocusedChild(mValueField);

	}
	
	// --------
	// ItemEditWindow.UpdateSimple()
	// --------
	final void UpdateSimple(String strLabel, String address)
	{
		UpdateLabel(strLabel);
		if (address != null)
			mValueField.setText(address);
	}
	
	// --------
	// ItemEditWindow.UpdateLabel()
	// --------
	void UpdateLabel(String strLabel)
	{
		int nItemCount = mLabelPopup.itemCount();
		if (strLabel != null) {
			int nItem;
			for (nItem=0; nItem < nItemCount; nItem++)
				if (strLabel.equals(mLabelPopup.getItem(nItem).getTitle()))
					break;
			if (nItem == nItemCount && !mIsNew) { // odd label, add it to the popup
				mLabelPopup.addItem(strLabel, 51, 0, null, this);
				mLabelPopup.setValue(nItem);
			} else if (nItem < nItemCount)
				mLabelPopup.setValue(nItem);
		}
	}

	// --------
	// ItemEditWindow.UpdatePhone()
	// --------
	final void UpdatePhone(String strLabel, String phoneNumber)
	{
		ContactPhoneRecord objPhone = (ContactPhoneRecord)mItem;

		UpdateLabel(strLabel);
		if (phoneNumber != null)
			mPhoneNumberField.setPhoneNumber(phoneNumber);
		mRingPicker.setRingTone(objPhone.mPhoneRingTone);
	}

	// --------
	// receiveEvent()
	// --------
	public boolean receiveEvent(Event e)
	{
		switch (e.type) {
			case -7: {
				if (!super.receiveEvent(e)) {
					if (e.what != -3) {
						return false;
					}
					HandleDone();
				}
				return true;
			}
				
			case 50: {
				HandleRemove();
				return true;
			}
				
			case 24: {
				HandleDone();
				return true;
			}
				
			default:
				return super.receiveEvent(e);
		}
	}
	
	// --------
	// HandleDone()
	// --------
	/* called when user presses a dialog button 
	*/
	final void HandleDone() {
		if (!mContact.IsCallingCard()) {
			LabelObject item = Save();
			if (item != null) {
				Event e = new Event(mListener, mEventType, 0, 0, item);
				sendEventToWindow(e);
			}
		}
		hide();
	}

	// --------
	// HandleRemove()
	// --------
	final void HandleRemove()
	{
		// Tell the caller that the item needs deleting
		Event e = new Event(mListener, mEventType, 0, 0, null);
		sendEventToWindow(e);
		hide();
	}

	// --------
	// getLabelString()
	// --------
	// Looks the label up in the default list of labels, falling back
	// to the title shown in the popup.
	private final String getLabelString(int labelItem) {
		Vector labels = Contacts.GetLabels();
		IDString str = null;
		if (labelItem > 0 && labelItem < labels.size()) {
			str = (IDString)labels.elementAt(labelItem - 1);
		}
		
		return str!= null ? str.mString
		 		: mLabelPopup.getItem(labelItem).getTitle();
	}
	
	// --------
	// getIMLabelString()
	// --------
	private final String getIMLabelString(int labelItem) {
		Vector serviceLabels = Contacts.GetIMServices();
		IDString str = null;
		if (labelItem >= 0 && labelItem < serviceLabels.size()) {
			str = (IDString)serviceLabels.elementAt(labelItem);
		}
		String strLabel = (str != null ? str.mString 
							: mLabelPopup.getItem(labelItem).getTitle());

		return strLabel;
	}

	// --------
	// Save()
	// --------
	final LabelObject Save()
	{
		int nIndex = mLabelPopup.getValue();
		return Save(nIndex,getLabelString(nIndex));
	}
	
	
	protected LabelObject Save(int nIndex, String strLabel)
	{
		boolean bModified = false;
		
		switch(mItemType) {
			case kItem_EMail: {
				ContactEmailRecord objOriginal = (ContactEmailRecord)mItem;
				objOriginal.SetLabel(strLabel);
				objOriginal.mAddress = mValueField.toString();
				if (!((ContactEmailRecord)mOriginalItem).Equals(objOriginal)) {
					((ContactEmailRecord)mOriginalItem).Copy(objOriginal);
					bModified = true;
				}
				break;
			}
				
			
			case kItem_PhoneNumber: {
				ContactPhoneRecord objOriginal = (ContactPhoneRecord)mItem;
				objOriginal.SetLabel(strLabel);
				objOriginal.mPhoneNumber = mValueField.toString();
				objOriginal.mPhoneRingTone = mRingPicker.getRingTone();
				if (!StringUtils.isEmpty(objOriginal.mPhoneNumber) 
				&&  !((ContactPhoneRecord)mOriginalItem).Equals(objOriginal)) {
					((ContactPhoneRecord)mOriginalItem).Copy(objOriginal);
					bModified = true;
				}
				break;
			}
			
			case kItem_IMAccount: {
				String imLabel = getIMLabelString(nIndex);
				ContactIMRecord objOriginal = (ContactIMRecord)mItem;
				objOriginal.SetLabel(imLabel);
				objOriginal.mIMAccount = mValueField.toString();
				if (!((ContactIMRecord)mOriginalItem).Equals(objOriginal)) {
					((ContactIMRecord)mOriginalItem).Copy(objOriginal);
					bModified = true;
				}
				break;
			}
				
			case kItem_URL: {
				ContactURLRecord objOriginal = (ContactURLRecord)mItem;
				objOriginal.SetLabel(strLabel);
				objOriginal.mURL = mValueField.toString();
				if (!((ContactURLRecord)mOriginalItem).Equals(objOriginal)) {
					((ContactURLRecord)mOriginalItem).Copy(objOriginal);
					bModified = true;
				}
				break;
			}
		}
		
		if (bModified) {
			mContact.Touch();
			return mOriginalItem;
		}
		return null;
	}

	// --------
	// ItemEditWindow.ItemEditWindow()
	// --------
	public ItemEditWindow() {
		super(true);
	}
		
	// --------
	// ItemEditWindow.ItemEditWindow()
	// --------
	public ItemEditWindow(ContactRecord contact, int itemType,
						LabelObject originalItem, boolean isNew,
						int event, Listener listener)
	{
		super(true);
		init(contact, itemType, originalItem, isNew, event, listener);
	}

}
