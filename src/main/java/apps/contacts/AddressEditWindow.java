/*
 * Edits one street-address item of a contact in the address dialog built from resource 121.
 * onDecoded() fills the label popup and binds the five field controls, and init() then copies the
 * record's label and fields into them; UpdateStreetAddress calls setText on those controls without
 * null checks, so they must be bound before init runs. Save() copies the controls back into the
 * working record and reports a change only when it differs from the original item.
 */
package apps.contacts;

import danger.app.Listener;
import danger.ui.EditText;
import danger.ui.PopupMenu;
import danger.ui.TextField;

import java.util.Vector;

public class AddressEditWindow extends ItemEditWindow {
	EditText mStreetField;
	TextField mCityField;
	TextField mStateField;
	TextField mZipField;
	TextField mCountryField;

	public static ItemEditWindow create(ContactRecord contact, int itemType, LabelObject item, boolean isNew, int initialFocus, Listener listener) {
		AddressEditWindow	win = (AddressEditWindow)Contacts.mMe.getResources().getDialog(121, null);

		win.setReflowAdjustHeight(false);
		win.init(contact, itemType, item, isNew, initialFocus, listener);

		return win;
	}
	
	public void init(ContactRecord contact, int itemType, LabelObject item, boolean isNew, int initialFocus, Listener listener) {
		super.init(contact, itemType, item, isNew, initialFocus, listener);
		UpdateStreetAddress();
		postLayout(mItemType, mItem);
	}
	
	public void onDecoded() {
		// this stops the reflow
		setReflowAdjustHeight(false);
		LayoutStreetAddress(Contacts.GetLabels());
	}

	final void LayoutStreetAddress(Vector labels) {
		mLabelPopup = (PopupMenu)getControlWithID(2);
		// The unlabeled entry always goes first, with id 0; the loop skips any label whose text
		// equals it, so it appears only once.
		mLabelPopup.addItem(Contacts.kStrUnlabeled, 51, 0, null, this);
		int count = labels.size();
		for (int i = 0; i < count; ++i) {
			IDString idstring = ((IDString)labels.elementAt(i));
			if (idstring.mString.compareTo(Contacts.kStrUnlabeled) != 0)
				mLabelPopup.addItem(idstring.mString, 51, idstring.mID, 
										null, this);
		}
		
		mStreetField = (EditText)getControlWithID(3);
		mCityField = (TextField)getControlWithID(4);
		mStateField = (TextField)getControlWithID(6);
		mZipField = (TextField)getControlWithID(7);
		mCountryField = (TextField)getControlWithID(9);
		
		// set initial focus field
		setFocusedChild(mStreetField);
	}

	final void UpdateStreetAddress() {
		ContactAddressRecord addr = ((ContactAddressRecord)mItem);
		int count;

		if (mLabelPopup != null) {
                        count = mLabelPopup.itemCount();
                        // If no popup title matches, the loop leaves i at count. For an existing
                        // item the label is then appended at that index and selected: with 4
                        // entries and a custom label, the label becomes item 4. A new item keeps
                        // the popup's current choice.
                        String strLab = addr.GetLabel();
                        if (strLab != null) {
                                int i = 0;
                                for (i = 0; i < count; ++i) {
                                        if (strLab.equals(mLabelPopup.getItem(i).getTitle())) {
			                	mLabelPopup.setValue(i);    // make this value current
                                                break;
                                        }
                                 }
                                 if ((i == count) && (!mIsNew)) { // add the new label
                                        mLabelPopup.addItem(strLab, 51, 0, null, this);
                                        mLabelPopup.setValue(i);    // make this value current
                                  }
                         }
                }

		String street = addr.mStreet;
		// A null field leaves the control's text as it is, not cleared.
		if (street != null)
			mStreetField.setText(street);
		String city = addr.mCity;
		if (city != null)
			mCityField.setText(city);
		String state = addr.mState;
		if (state!= null)
			mStateField.setText(state);
		String zip = addr.mZip;
		if (zip != null)
			mZipField.setText(zip);
		String country = addr.mCountry;
		if (country != null)
			mCountryField.setText(country);
	}

	/**
	 * Returns the original item, updated and with the contact touched, only when the edit changed
	 * something; otherwise it returns null and the original is left untouched.
	 */
	protected LabelObject Save(int itemType, String label) {
		ContactAddressRecord addr = ((ContactAddressRecord)mItem);
		addr.SetLabel(label);
		addr.mStreet = mStreetField.toString();
		addr.mCity = mCityField.toString();
		addr.mState = mStateField.toString();
		addr.mZip = mZipField.toString();
		addr.mCountry = mCountryField.toString();
					
		if (!((ContactAddressRecord)mOriginalItem).Equals(addr)) {
			((ContactAddressRecord)mOriginalItem).Copy(addr);
			mContact.Touch();
			return(mOriginalItem);
		}
		return (null);
	}
}
