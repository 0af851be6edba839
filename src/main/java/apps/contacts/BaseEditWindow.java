package apps.contacts;

import danger.SystemStrings;
import danger.app.Event;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Bitmaps;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DatePicker;
import danger.ui.DateTimeEditor;
import danger.ui.DialogWindow;
import danger.ui.IconPicker;
import danger.ui.Layout;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;

public class BaseEditWindow extends DialogWindow implements ContactCommands, Resources, BitmapIDs, SystemStrings {
	CardWindow		mCardWindow;
	ContactRecord	mContact;
	IconPicker		mIconPicker;
	TextField		mFirstNameField;
	TextField		mMiddleNameField;
	TextField		mLastNameField;
	TextField		mNickNameField;
	TextField		mCompanyField;
	TextField		mJobTitleField;
	DateTimeEditor	mDateEditor;
	DatePicker		mDatePicker;
	CheckBox		mDateCheckBox;
	
	static final int LEFT_MARGIN = 38;
		
	final void LayoutIdentity(Event event) {
		int width = getContentRect().getWidth();
		int leftMargin = 0;
		int yPos = 0;
		int nextFieldPos;
		
		if (event != null) {
			setCancelButtonEvent(event);
		}
		
		// Set the title
		setTitle(Contacts.GetAppString(25));

		// Icon picker
		IconPicker ip = new IconPicker(2);
		mIconPicker = ip;
		ip.setPosition(leftMargin + 2, yPos + 1);
		ip.setEvent(this, 7, 0, null);
		ip.addIcon(Bitmaps.get(-7190)); // the default icon
		int count = Contacts.GetIconCount();
		for (int i = 0; i < count; ++i) {
			ip.addIcon(Contacts.GetIcon(i));
		}
		addChild(ip);
		ip.show();

		nextFieldPos = leftMargin + (ip.getWidth() + 6);

		int fieldWidth = width - nextFieldPos - LEFT_MARGIN - 4;

		TextField tf;
		tf = BuildTextField(Contacts.GetAppString(45), LEFT_MARGIN, nextFieldPos, yPos + 4);
		mFirstNameField = tf;
		tf.setWidth(fieldWidth);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		tf = BuildTextField(Contacts.GetAppString(46), LEFT_MARGIN, nextFieldPos, tf.getTop() + tf.getHeight() + 5);
		mMiddleNameField = tf;
		tf.setWidth(fieldWidth);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		tf = BuildTextField(Contacts.GetAppString(47), LEFT_MARGIN, nextFieldPos, tf.getTop() + tf.getHeight() + 5);
		mLastNameField = tf;
		tf.setWidth(fieldWidth);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		// add the nick name
		int any = tf.getLeft();
		int labelWidth = Contacts.mBoldFont.getWidth(Contacts.GetAppString(48));
		tf = BuildTextField(Contacts.GetAppString(48), labelWidth, any, tf.getTop() + tf.getHeight() + 5);
		mNickNameField = tf;
		tf.setWidth(fieldWidth - labelWidth - 2);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		// Make initial focus
		setFocusedChild(mFirstNameField);

		PostLayout();
	}

	final void LayoutPersonalInfo() {
		int width = getContentRect().getWidth();
		int leftMargin = 0;
		int yPos = 0;
		
		// Set the title
		setTitle(Contacts.GetAppString(27));
		setHeight(122);

		TextField tf;
		tf = BuildTextField(Contacts.GetAppString(49), 56, leftMargin, yPos + 4);
		mCompanyField = tf;
		tf.setWidth(width - 56 - 4);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		tf = BuildTextField(Contacts.GetAppString(50), 56, leftMargin, tf.getTop() + tf.getHeight() + 5);
		mJobTitleField = tf;
		tf.setWidth(width - 56 - 4);
		tf.setInputFilter(TextInputFilter.newLengthFilter(32));

		CheckBox cb = new CheckBox(Contacts.GetAppString(24));
		mDateCheckBox = cb;
		cb.setEvent(this, 42);
		Layout.positionBelow(cb, tf, leftMargin + (56 - cb.getWidth()), 4);
		addChild(cb);
		cb.show();

		Date d = new Date();
		d.setTime(0);
		DateTimeEditor dateEditor = new DateTimeEditor(d);
		mDateEditor = dateEditor;
		Layout.positionToRight(dateEditor, cb, cb.getTop() - 2, 2);
		dateEditor.setEvent(this, 40);
		addChild(dateEditor);
		dateEditor.show();

		DatePicker dp = new DatePicker(d);
		mDatePicker = dp;
		dp.setEvent(this, 41);
		Layout.positionToRight(dp, dateEditor, dateEditor.getTop(), 3);
		addChild(dp);
		dp.show();
	
		// Set initial focus
		setFocusedChild(mCompanyField);

		PostLayout();
	}
	
	final void PostLayout() {
		Button okButton = addBottomFrameButton(Strings.get(-9071), 24, 0, null, '\u0002');
		snapToChildren(3, 4, 3, 3);
		if (getFocusedChild() == null) {
			setFocusedChild(okButton);
		}
		UpdateDisplay();
	}
	
	final TextField BuildTextField(String label, int leftMargin, int x, int y) {
		TextField	tf;
		StaticText	st;

		st = new StaticText(label);
		st.setSize(leftMargin, st.getHeight());
		st.setPosition(x, y);
		st.setFont(Contacts.mBoldFont);
		st.setAlignment(1);
		addChild(st);
		st.show();

		if (label.equals(Contacts.GetAppString(49))) {
			tf = new SearchField("company");
		}
		else {
			tf = new TextField(null, true, true);
		}
		Layout.positionToRight(tf, st, st.getTop() - 3, 2);
		tf.setFont(Contacts.mBoldFont);
		addChild(tf);
		tf.show();

		return tf;
	}

	final void UpdateDisplay() {
		if (mIconPicker != null) {
			mIconPicker.setValue(mContact.mIcon);
			mFirstNameField.setText(mContact.FirstName());
			mMiddleNameField.setText(mContact.MiddleName());
			mLastNameField.setText(mContact.LastName());
			mNickNameField.setText(mContact.NickName());
		}
		if (mCompanyField != null) {
			mCompanyField.setText(mContact.Company());
			mJobTitleField.setText(mContact.Title());

			mDateCheckBox.setValue(mContact.HasBirthDate()? 1 : 0);
			mDateCheckBox.invalidate();
			mDateEditor.setDate(mContact.BirthDate());
			mDatePicker.setDate(mContact.BirthDate());

			if (mDateCheckBox.getValue() == 0) {
				mDateEditor.disable();
				mDatePicker.disable();
			}
			else {
				mDateEditor.enable();
				mDatePicker.enable();
			}
		}
	}

	final void UpdateDateDisplay(Date d) {
		try {
			Date cur = mDateEditor.getDate();
			cur.setYear(d.getYear());
			cur.setDay(d.getDay());
			cur.setMonth(d.getMonth());
			mDateEditor.setDate(cur);
			mDatePicker.setDate(cur);
		} catch(NullPointerException xx) {
			xx.printStackTrace();
		}
	}

	final void UpdateContact() {
		if (mIconPicker != null) {
			mContact.mIcon = mIconPicker.getValue();
			mContact.mFirstName = mFirstNameField.toString();
			mContact.mLastName = mLastNameField.toString();
			String middle = mMiddleNameField.toString();
			mContact.mMiddleName = (middle.length() > 0 ? middle : null);
			String nick = mNickNameField.toString();
			mContact.mNickName = (nick.length() > 0 ? nick : null);
			mContact.Touch();
			mCardWindow.UpdateIdentityDisplay();
		}

		if (mCompanyField != null) {
			String company = mCompanyField.toString();
			mContact.mCompany = (company.length() > 0 ? company : null);
			String title = mJobTitleField.toString();
			mContact.mTitle = (title.length() > 0 ? title : null);

			Date d = mDateEditor.getDate();
			if (mDateCheckBox.getValue() != 0) {
				mContact.mBirthYear = d.getYear();
				mContact.mBirthMonth = d.getMonth();
				mContact.mBirthDate = d.getDay();
			}
			else {
				mContact.mBirthYear = 0;
				mContact.mBirthMonth = 0;
				mContact.mBirthDate = 0;
			}

			mContact.Touch();
			mCardWindow.UpdatePersonalInfoDisplay();
		}
		mCardWindow.invalidate();
	}
		
	public final boolean receiveEvent(Event e) { 
		switch (e.type) {
			default:
				return super.receiveEvent(e);
			case 24:
				hide();
				UpdateContact();
				break;
			case 40:
				UpdateDateDisplay(mDateEditor.getDate());
				mDateCheckBox.setValue(1);
				mDateCheckBox.invalidate();
				break;
			case 41:
				UpdateDateDisplay((Date)e.argument);
				mDateCheckBox.setValue(1);
				mDateCheckBox.invalidate();
				break;
			case 42:
				if (mDateCheckBox.getValue() == 0) {
					mDateEditor.disable();
					mDatePicker.disable();
				}
				else {
					mDateEditor.enable();
					mDatePicker.enable();
				}
				break;
		}
		return true;
	}

	
	public BaseEditWindow(CardWindow cardWindow, ContactRecord contact) {
		super("");
		mCardWindow = cardWindow;
		mContact = contact;
	}
}
