/*
 * Builds and runs an email compose form inside one scrolling view. It holds a From profile menu,
 * growable lists of To, CC and BCC address fields, a subject, the message body, an optional
 * signature, attachment views and a send button. Init must run first, because later inserts
 * position themselves relative to mFromMenu, mMessage and mSendButton. Each add or delete puts a
 * child next to a neighbor, keeps mTo, mCC and mBCC in on-screen order, and passes the height
 * change to reflowChildren. receiveEvent sends field commands, profile changes and attachment
 * events to these methods.
 */
package apps.email;

import danger.app.Event;
import danger.app.PhotoGallery;
import danger.app.PhotoRecord;
import danger.ui.Button;
import danger.ui.EditText;
import danger.ui.Font;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

import java.util.Vector;

//-----------------------------------------------
class ComposeView extends ScrollView implements EmailResources, EmailCommands
{
	/**
	 * The widest label plus this indent gives mLabelRight; all labels are right-aligned to that
	 * edge.
	 */
	static final int LABEL_INDENT = 10;
	static final int COLUMN_GAP = 2;

// command codes for to, cc, bcc fields
	static final int CMD_ADD_TO_FIELD = 1;
	static final int CMD_ADD_CC_FIELD = 2;
	static final int CMD_ADD_BCC_FIELD = 3;
	static final int CMD_DELETE_TO_FIELD = 4;
	static final int CMD_DELETE_CC_FIELD = 5;
	static final int CMD_DELETE_BCC_FIELD = 6;
	static final int CMD_SPLIT_TO_FIELD = 7;
	static final int CMD_SPLIT_CC_FIELD = 8;
	static final int CMD_SPLIT_BCC_FIELD = 9;

      /**
       * Character limit for the message body filter, equal to 256 × 1024.
       */
      public static final int MAX_MESSAGE_LENGTH = 262144;

	PopupMenu mFromMenu;

	TextField mSubject;
	EditText mMessage;
	EditText mSig;
	StaticText mCCLabel;
	StaticText mBCCLabel;

	/**
	 * Each of these three vectors holds AddressField views in the same order as they appear as
	 * children, so the last element is the anchor for the next insert.
	 */
	Vector mTo;
	Vector mCC;
	Vector mBCC;
	/**
	 * Holds Attachment objects rather than their views; RemoveAttachment matches entries by
	 * reference.
	 */
	Vector mAttachments;

	/**
	 * For example, if the widest label measures 40, mLabelRight is 50 and mFieldLeft is 52.
	 */
	int mLabelRight;
	// The X coordinate for the left side of all address fields 
	// (and the subject field).
	int mFieldLeft;

	ImageView mAttachmentNameLabel;

	Button mSendButton;

	/**
	 * The copy-to-self field added automatically for the current profile, or null;
	 * UpdateCopyOutgoing uses it to remove that field when the profile changes.
	 */
	AddressField mCopyOutgoing;
	/**
	 * The profile whose copy address mCopyOutgoing was built from; AddCopyOutgoing and Init both
	 * set it.
	 */
	MailProfile mProfile;

	// field that will hold the attachment names
	danger.ui.StaticTextBox mAttachmentNames;

       public final void Init(MailBody body)
	{
		int numProfiles = MailPrefs.MaxProfiles();
		int valid = 0;

		setHasScrollbar(true);
		int[] labelStrings = {
			107, // from
			108, // to
			109, // cc
			110, // bcc
			111  // subject
		};

		// Measures every label string in the system font and keeps the widest, so all field
		// columns start at one shared x position.
		mLabelRight = 0;
		Font font = Font.findSystemFont();
		for (int ii = 0; ii < labelStrings.length; ii++) {
			int sw = font.getWidth(Email.GetInstance().getString(labelStrings[ii]));
			if (sw > mLabelRight)
				mLabelRight = sw;
		}

		mLabelRight += LABEL_INDENT;
		mFieldLeft = mLabelRight + COLUMN_GAP;

		mTo = new Vector();
		mCC = new Vector();
		mBCC = new Vector();

		// from popup menu
		mFromMenu = new PopupMenu("Profile");
		mFromMenu.setPosition(mFieldLeft, COLUMN_GAP);
		mFromMenu.setWidth(getContentWidth() - mFieldLeft);
		mFromMenu.setStyleFont(71, Font.findSystemFont());
		// Fallback choice when no listed profile matches the body's slot or the default slot.
		MailProfile item = MailPrefs.GetProfile(0);
		for (int ii = 0; ii < numProfiles; ii++) {
			MailProfile p = MailPrefs.GetProfile(ii);
			// A profile is listed if it is valid or sits in slot 0, so slot 0 always appears even
			// when it is not valid. valid counts the listed items, so valid - 1 is the menu index
			// of the item just added.
			if (p != null && (p.IsValid() || p.GetSlot() == 0)) {
				// The menu item's event carries the profile as its argument; receiveEvent and
				// SelectProfileFromOriginalMail read it back from there.
				mFromMenu.addItem(p.GetAddressDisplayString()).setEvent(this, 31, 0, p);
				valid++;
				// A reply or forward selects the profile the body was written with; a new message
				// selects the default account.
				if (body != null) {
					if (body.GetProfile().GetSlot() == p.GetSlot()) {
						mFromMenu.setValue(valid - 1);
						item = p;
					}
				} else {
					if (MailPrefs.GetDefaultAccountSlot() == p.GetSlot()) {
						mFromMenu.setValue(valid - 1);
						item = p;
					}
				}
			}
		}
		addChild(mFromMenu);
		mFromMenu.show();

		StaticText label = new StaticText(Email.GetInstance().getString(107));
		label.setTransparent(true);
		label.setTop(mFromMenu.getTop() + COLUMN_GAP);
		label.setRight(mLabelRight);
		addChild(label);
		label.show();

		// The first To field must exist before the subject, because the subject is positioned
		// below it.
		AddToField(null);
		label = new StaticText(Email.GetInstance().getString(108));
		label.setTransparent(true);
		Layout.alignVertical(label, GetAddressField(mTo, 0));
		label.setRight(mLabelRight);
		addChild(label);
		label.show();

		mSubject = new TextField(true, true);
		mSubject.setInputFilter(TextInputFilter.newLengthFilter(256));
		Layout.positionBelow(mSubject, GetAddressField(mTo, 0), COLUMN_GAP);
		mSubject.setLeft(mLabelRight + COLUMN_GAP);
		mSubject.setWidth(getContentWidth() - mFieldLeft);
		mSubject.setAutoResize(true);
		addChild(mSubject);
		mSubject.show();

		label = new StaticText(Email.GetInstance().getString(111));
		label.setTransparent(true);
		Layout.alignVertical(label, mSubject);
		label.setRight(mLabelRight);
		addChild(label);
		label.show();

		// The message spans the full width from x 0 instead of the field column, because it has no
		// label.
		mMessage = new EditText(true, true);
		Layout.positionBelow(mMessage, mSubject, COLUMN_GAP);
		mMessage.setLeft(0);
		mMessage.setInputFilter(TextInputFilter.newLengthFilter(MAX_MESSAGE_LENGTH));
		mMessage.setWidth(getContentWidth());
		mMessage.setAutoResize(true);
	mMessage.setWantQuoteHack(true);
		addChild(mMessage);
		mMessage.show();

		// The signature must come after the message, since AddSignature inserts it directly below
		// mMessage.
		if (!StringUtils.isEmpty(item.GetSignature()))
			AddSignature(item);
		// The automatic copy field is added only for a new message; when a body is given, the copy
		// field is left to the caller, for example through SetCopyOutgoing.
		if (body == null)
			AddCopyOutgoing(item);

		mProfile = item;

		// With a single profile listed there is nothing to choose, so the menu is disabled.
		if (valid == 1)
			mFromMenu.disable();
		setFocusedChild(GetAddressField(mTo, 0));
		// The send button goes below the current bottom child, so it must be added after the
		// signature and copy fields. AddAttachments must follow it, because InsertAttachment
		// inserts above mSendButton.
		AddSendButton();
		AddAttachments(body, false);
		setOrigin(0);
	}

	private final void AddSendButton()
	{
		Button button = new Button(Email.GetInstance().getString(95));
		button.setShortcut('M');
		// getBottomChild gives the lowest child at this point, so call order decides where the
		// button lands.
		Layout.positionBelow(button, getBottomChild(), COLUMN_GAP);
		button.setRight(getContentWidth() - COLUMN_GAP);
		button.setEvent(null, 10, 0, getParent());

		addChild(button);
		button.show();
		mSendButton = button;
	}

	final void InsertExtraForwardTextParts(MailBody body)
	{
		// Appends each body-type attachment that is not the main body to the message text, with a
		// two-carriage-return separator before each one. The bytes become a String in the platform
		// default charset.
		if (body == null)
			return;
		int num = body.NumAttachments();
		Attachment[] att = body.GetAttachments();
		for (int ii = 0; ii < num; ii++) {
			if (!body.IsBodyAttachment(ii) && att[ii].IsBody()) {
				mMessage.insert("\r\r");
				mMessage.insert(new String(DataManager.GetAttachmentData(att[ii])));
			}
		}
	}

	/*
	* Shows the attachment names in the compose window, placed in a TextBox
	*/
	final void FixAttachmentNames()
	{
		// Removes the old summary first and shrinks the layout by its height plus gap, taken from
		// the child just before it. This keeps every call idempotent and lets the count reach
		// zero.
		if (mAttachmentNames != null) {
			final int kGap = COLUMN_GAP;
			View v = getChildAt(getChildIndex(mAttachmentNames)-1);
			removeChild(mAttachmentNames);
			reflowChildren(v, -(mAttachmentNames.getHeight()+kGap));
			mAttachmentNames = null;
		}
	
		if (mAttachmentNameLabel != null) {
			removeChild(mAttachmentNameLabel);
			mAttachmentNameLabel = null;
		}

		// XXX would be nice to reuse the STB control and just a text copy of the attachment names

		int count = mAttachments.size();
		// With no attachments, the summary and icon stay removed.
		if (count == 0)
			return;

		// Joins the names with a comma and a space; for example, a.jpg and b.png give "a.jpg,
		// b.png".
		StringBuffer buffer = new StringBuffer();
	    for (int i=0;i<count; i++) {
			Attachment att = (Attachment)mAttachments.elementAt(i);
			if (i != 0) {
				buffer.append(", ");
			}
			buffer.append(att.mName);
	    }

	    mAttachmentNames = new danger.ui.StaticTextBox();
	    mAttachmentNames.setTop(mMessage.getTop());
	    mAttachmentNames.setLeft(mFieldLeft);
	    mAttachmentNames.setWidth(getContentWidth()-mFieldLeft);
	    mAttachmentNames.setAutoResize(true);
	    mAttachmentNames.setHasBorder(false);
	    mAttachmentNames.setTransparent(true);
		mAttachmentNames.setText(buffer.toString());
	    // Inserting at mMessage's index puts the summary where the message started; the reflow
	    // below then pushes the message and later children down by the summary's height plus gap.
	    addChildAt(mAttachmentNames, getChildIndex(mMessage));

	    final int kGap = COLUMN_GAP;
	
	    reflowChildren(mAttachmentNames, mAttachmentNames.getHeight()+kGap);

	    mAttachmentNames.show();
	
	    // we need a label for this new view: create and add the attachment image

	    mAttachmentNameLabel = new ImageView(Email.GetInstance().getBitmap(15));
	    // The icon is offset 2 down from the summary's top and right-aligned to the label column,
	    // like the text labels.
	    mAttachmentNameLabel.setTop(mAttachmentNames.getTop()+2);
	    mAttachmentNameLabel.setRight(mLabelRight);
	    addChild(mAttachmentNameLabel);
	    mAttachmentNameLabel.show();
	}

	// if editable is true, body parts are left out
	final void AddAttachments(MailBody body, boolean editable)
	{
		// The list is always replaced, so calling this again drops earlier attachment entries; a
		// null body leaves it empty.
		mAttachments = new Vector();

		if (body == null)
			return;

		int num = body.NumAttachments();
		for (int ii = 0; ii < num; ii++) {
			// Skips the main body part and attachments the body marks as ignored. When editable is
			// true, it also skips body-type parts, which InsertExtraForwardTextParts can put into
			// the text instead.
			if (body.IsBodyAttachment(ii))
				continue;
			if (body.IgnoreAttachment(ii))
				continue;
			Attachment att = Attachment.Clone(body, ii);
			if (editable && att.IsBody())
				continue;
			InsertAttachment(att.MakeSelectView(getContentWidth()));
		}
		// InsertAttachment already refreshes the summary; this call covers the case where nothing
		// was inserted.
		FixAttachmentNames();
	}

	private final void InsertAttachment(AttachmentView view)
	{
		// insert above send button
		int index = getChildIndex(mSendButton);
		// The new view takes the send button's old top and child index, and the reflow moves the
		// button and anything below it down.
		int top = mSendButton.getTop();

		mAttachments.addElement(view.mAttachment);
		addChildAt(view, index);
		view.setPosition(0, top);
		reflowChildren(view, view.getHeight() + COLUMN_GAP);
		view.show();
		FixAttachmentNames();
	}

	final void AttachImages(int[] uids, boolean hilite)
	{
		PhotoGallery pg = PhotoGallery.instance();
		AttachmentView view = null;

		if (uids == null)
			return;

		// the window may have been closed in the meantime
		if (!getParent().isVisible()) {
			EmailUtils.Println(1, "Email: photo for closed window");
			return;
		}

		for (int ii = 0; ii < uids.length; ii++) {
			PhotoRecord pr = pg.getRecordWithUid(uids[ii]);
			Attachment att = new Attachment();
			att.mName = pr.getName();
			// Every gallery photo is recorded as JPEG, with its raw bitmap bytes and size used as
			// both the original and transcoded data. mPhotoReference keeps the gallery uid.
			att.mOriginalMIMEType = "image/jpeg";
			att.mOriginalSize =  pr.getRawBitmapDataSize();
			att.mTranscodedMIMEType = "image/jpeg";
			att.mTranscodedSize =  pr.getRawBitmapDataSize();
			att.mData = pr.getRawBitmapData();
			att.mIsPhoto = true;
			att.mPhotoReference = uids[ii];
			att.TypeFromMIMEType();
			view = att.MakeSelectView(getContentWidth());
			InsertAttachment(view);
		}
		// When hilite is set, focus goes to the last inserted view; view stays null only when uids
		// is empty.
		if (hilite && view != null)
			setFocusedChild(view);
	}


	private final void RemoveAttachment(AttachmentView view)
	{
		// XXX currently using reference compare to check for dups.
		// should do something more clever.
		int count = mAttachments.size();
		for (int ii = 0; ii < count; ii++) {
			Attachment att = (Attachment)mAttachments.elementAt(ii);
			if (view.mAttachment == att) {
				mAttachments.removeElementAt(ii);
				// prev is the child before the removed view, and prev + 2 is the child just after
				// it. Focus moves there before removal, while those indexes are still valid.
				int prev = getChildIndex(view) - 1;
				View v = getChildAt(prev);
				setFocusedChild(getChildAt(prev+2));
				removeChild(view);
				// Shrinks from the preceding child by the same height plus gap that
				// InsertAttachment added.
				reflowChildren(v, -(view.getHeight() + COLUMN_GAP));
				FixAttachmentNames();
				return;
			}
		}
		FixAttachmentNames();
	}


	final AddressField GetAddressField(Vector v, int index) { return (AddressField)v.elementAt(index); }

	final ToField AddToField(Recipient r)
	{
		int count = mTo.size();
		// The first To field goes below the From menu; later ones go below the last To field.
		View prev = (count == 0) ? (View)mFromMenu : (View)mTo.elementAt(count - 1);
		ToField field = new ToField();

		Layout.positionBelow(field, prev, COLUMN_GAP);
		field.setLeft(mFieldLeft);
		field.setWidth(getContentWidth() - mFieldLeft);
		field.setAutoResize(true);
		if (r != null)
			field.SetAddress(r);
		mTo.addElement(field);
		// The field becomes the child right after prev, so child order matches mTo order.
		int index = getChildIndex(prev) + 1;
		addChildAt(field, index);
		reflowChildren(field, field.getHeight() + COLUMN_GAP);
		field.show();
		setFocusedChild(field);
		invalidate();
		return field;
	}

	final void DeleteToField(ToField field)
	{
		int count = mTo.size();

		// Returns without change for a null field or when only one To field is left, so at least
		// one To field always stays.
		if (count == 1 || field == null)	// Must have at least one to field
			return;

		ToField e = null;
		int i;
		for (i = 0; i < count; i++) {
			if (field == (ToField)mTo.elementAt(i)) {
				e = field;
				break;
			}
		}
		if (e == null)
			return;

		removeChild(e);
		// prev is read before removeElementAt, while index i - 1 still refers to the field above
		// the deleted one.
		View prev = (i == 0) ? (View)mFromMenu : (View)mTo.elementAt(i - 1);
		mTo.removeElementAt(i);
		reflowChildren(prev, -(e.getHeight() + COLUMN_GAP));

		if (getFocusedChild() == field) {
			// When deleting the first To field, prev is the From menu, which may be disabled.
			// Focus then falls back to mTo[0], which is now the former second field.
			if (prev.isFocusable())
				setFocusedChild(prev);
			else
				setFocusedChild((View)mTo.elementAt(0));
		}
		invalidate();
	}

	/**
	 * Adds a CC field and gives it focus.
	 */
	final CCField AddCCField(Recipient r) { return AddCCField(r, true); }

	final CCField AddCCField(Recipient r, boolean shouldFocus)
	{
		boolean first = false;
		int count = mCC.size();
		View prev;
		if (count == 0) {
			// The first CC field anchors below the last To field and also creates the CC label
			// aligned with it.
			prev = (View)GetAddressField(mTo, mTo.size() - 1);
			first = true;
		} else {
			prev = (View)mCC.elementAt(count - 1);
		}
		CCField field = new CCField();
		Layout.positionBelow(field, prev, COLUMN_GAP);
		field.setLeft(mFieldLeft);
		field.setWidth(getContentWidth() - mFieldLeft);
		field.setAutoResize(true);
		if (r != null)
			field.SetAddress(r);
		mCC.addElement(field);
		int index = getChildIndex(prev) + 1;
		addChildAt(field, index);
		reflowChildren(field, field.getHeight() + COLUMN_GAP);
		field.show();
		if (first) {
			mCCLabel = new StaticText(Email.GetInstance().getString(109));
			addChild(mCCLabel);
			Layout.alignVertical(mCCLabel, field);
			mCCLabel.setRight(mLabelRight);
			mCCLabel.setTransparent(true);
			mCCLabel.show();
		}
		if (shouldFocus) {
			setFocusedChild(field);
		}
		invalidate();
		return field;
	}

	final void DeleteCCField(AddressField field)
	{
		int count = mCC.size();

		// Fields are matched by identity, so a field from another list returns without change;
		// UpdateCopyOutgoing relies on this.
		if (count == 0 || field == null)
			return;

		AddressField e = null;
		int i;
		for (i = 0; i < count; i++) {
			if (field == (CCField)mCC.elementAt(i)) {
				e = field;
				break;
			}
		}
		if (e == null)
			return;

		removeChild(e);
		View prev;
		if (i == 0) {
			prev = (View)GetAddressField(mTo, mTo.size() - 1);
			// The CC label is removed only when the first CC field is deleted and it is the last
			// one left.
			if (mCC.size() == 1) {
				removeChild(mCCLabel);
				mCCLabel = null;
			}
		} else {
			prev = (View)mCC.elementAt(i - 1);
		}
		mCC.removeElementAt(i);
		reflowChildren(prev, -(e.getHeight() + COLUMN_GAP));

		if (getFocusedChild() == field)
			setFocusedChild(prev);

		invalidate();
	}

	/**
	 * Adds a BCC field and gives it focus.
	 */
	final BCCField AddBCCField(Recipient r) { return AddBCCField(r, true); }

	final BCCField AddBCCField(Recipient r, boolean shouldFocus)
	{
		boolean first = false;
		int count = mBCC.size();
		View prev;
		if (count == 0) {
			// BCC fields follow the last CC field if any exist, otherwise the last To field.
			if (mCC.size() != 0)
				prev = (View)GetAddressField(mCC, mCC.size() - 1);
			else
				prev = (View)GetAddressField(mTo, mTo.size() - 1);
			first = true;
		} else {
			prev = (View)mBCC.elementAt(count - 1);
		}
		BCCField field = new BCCField();
		Layout.positionBelow(field, prev, COLUMN_GAP);
		field.setLeft(mFieldLeft);
		field.setWidth(getContentWidth() - mFieldLeft);
		field.setAutoResize(true);
		if (r != null)
			field.SetAddress(r);
		mBCC.addElement(field);
		int index = getChildIndex(prev) + 1;
		addChildAt(field, index);
		reflowChildren(field, field.getHeight() + COLUMN_GAP);
		field.show();

		if (first) {
			mBCCLabel = new StaticText(Email.GetInstance().getString(110));
			addChild(mBCCLabel);
			Layout.alignVertical(mBCCLabel, field);
			mBCCLabel.setRight(mLabelRight);
			mBCCLabel.setTransparent(true);
			mBCCLabel.show();
		}
		if (shouldFocus) {
			setFocusedChild(field);
		}
		invalidate();
		return field;
	}

	final void DeleteBCCField(AddressField field)
	{
		int count = mBCC.size();

		if (count == 0 || field == null)
			return;

		AddressField e = null;
		int i;
		for (i = 0; i < count; i++) {
			if (field == (BCCField)mBCC.elementAt(i)) {
				e = field;
				break;
			}
		}
		if (e == null)
			return;

		removeChild(e);
		View prev;
		// The anchor above the first BCC field depends on whether CC fields exist, as in
		// AddBCCField.
		if (i == 0) {
			if (mCC.size() != 0)
				prev = (View)GetAddressField(mCC, mCC.size() - 1);
			else
				prev = (View)GetAddressField(mTo, mTo.size() - 1);
			if (mBCC.size() == 1) {
				removeChild(mBCCLabel);
				mBCCLabel = null;
			}
		} else {
			prev = (View)mBCC.elementAt(i - 1);
	       }
		mBCC.removeElementAt(i);
		reflowChildren(prev, -(e.getHeight() + COLUMN_GAP));

		if (getFocusedChild() == field)
			setFocusedChild(prev);

		invalidate();
	}

	void SplitField(Vector fields, AddressField field, int extra)
	{
		// fi is the field's position in fields, so the new field can be inserted right after it.
		int count = fields.size();
		int fi = -1;
		for (int i = 0; i < count; i++) {
			if (field == (AddressField)fields.elementAt(i)) {
				fi = i;
				break;
			}
		}

		AddressField newField;

		// The new field gets the same kind as the one being split, so it stays in the same
		// recipient list.
		if (field instanceof BCCField) {
			newField = new BCCField();
		} else {
			if (field instanceof CCField) {
				newField = new CCField();
			} else {
				newField = new ToField();
			}
		}

		Layout.positionBelow(newField, field, COLUMN_GAP);
		newField.setLeft(mFieldLeft);
		newField.setWidth(getContentWidth() - mFieldLeft);
		newField.setAutoResize(true);
		String str = field.toString();
		Recipient r1 = new Recipient();
		Recipient r2 = new Recipient();
		r1.SetAddress(str.substring(0, extra));
		field.SetAddress(r1);
		r2.SetAddress(str.substring(extra, str.length()));
		newField.SetAddress(r2);
		fields.insertElementAt(newField, fi + 1);
		// The new field is inserted both in the vector and as a child right after field, which
		// keeps the two orders in step.
		addChildAt(newField, getChildIndex(field) + 1);
		reflowChildren(newField, newField.getHeight() + COLUMN_GAP);
		newField.show();
		setFocusedChild(newField);
	}

	public final boolean HasEmptyFields(Vector v)
	{
		// Returns true as soon as any field has zero length; an empty vector gives false.
		int count = v.size();
		for (int ii = 0; ii < count; ii++)
			if (((AddressField)v.elementAt(ii)).length() == 0)
				return true;
		return false;
	}

	public final boolean receiveEvent(Event ev)
	{
		switch (ev.type) {
			case CMD_ADD_TO_FIELD:
				AddToField(null);
				return true;
			case CMD_ADD_CC_FIELD:
				AddCCField(null);
				return true;
			case CMD_ADD_BCC_FIELD:
				AddBCCField(null);
				return true;
			case CMD_DELETE_TO_FIELD:
				DeleteToField((ToField)ev.argument);
				return true;
			case CMD_DELETE_CC_FIELD:
				{
				DeleteCCField((CCField)ev.argument);
				}
				return true;
			case CMD_DELETE_BCC_FIELD:
				DeleteBCCField((BCCField)ev.argument);
				return true;
			case CMD_SPLIT_TO_FIELD:
				// For split commands, ev.what carries the character offset passed to SplitField as
				// extra.
				SplitField(mTo, (AddressField)ev.argument, ev.what);
				return true;
			case CMD_SPLIT_CC_FIELD:
				SplitField(mCC, (AddressField)ev.argument, ev.what);
				return true;
			case CMD_SPLIT_BCC_FIELD:
				SplitField(mBCC, (AddressField)ev.argument, ev.what);
				return true;
			// profile chosen in the from menu
			case 31:
				// A profile chosen in the From menu replaces the signature and the automatic copy
				// field.
				UpdateSig((MailProfile) ev.argument);
				UpdateCopyOutgoing((MailProfile) ev.argument);
				return true;
			case 35:
				RemoveAttachment((AttachmentView)ev.argument);
				return true;

			// photo attachment: re-posted as a low priority event
			case 36:
				// The photo uids are re-posted to this view, so the 73 case below attaches them
				// later.
				sendLowPriorityEvent(new Event(this, 73, 0, 1, ev.argument));
				return true;
			case 73:
				// A non-zero ev.data asks AttachImages to focus the last new view.
				AttachImages((int[]) ev.argument, ev.data != 0);
				return true;
		}
		return false;
	}

	final void AddSignature(MailProfile item)
	{
		mSig = new EditText(true, false);
		// The signature is limited to 320 characters and spans the full width, like the message.
		mSig.setInputFilter(TextInputFilter.newLengthFilter(320));
		// Placed directly below the message with zero gap, so the reflow adds only its height.
		Layout.positionBelow(mSig, (View)mMessage, 0);
		mSig.setLeft(0);
		mSig.setWidth(getContentWidth());
		mSig.setAutoResize(true);
		addChildAt(mSig, getChildIndex((View)mMessage) + 1);
		mSig.setText(item.GetSignature());
		reflowChildren(mSig, mSig.getHeight());
		mSig.show();
	}

	final void UpdateSig(MailProfile item)
	{
		// A signature view is created only when the new profile has a non-empty signature. An
		// existing view keeps its place and gets the new profile's text, even when that text is
		// empty.
		if (mSig == null) {
			if (StringUtils.isEmpty(item.GetSignature())) {
				return;
			}
			AddSignature(item);
		}
		mSig.setText(item.GetSignature());
	}

	final void AddCopyOutgoing(MailProfile item)
	{
		Recipient r = new Recipient();
		// Profiles that do not send copies add no field and leave mProfile unchanged.
		if (!item.GetSendCopies())
			return;
		r.SetAddress(item.DefaultingGetCopyAddress());
		// A blind copy goes in a BCC field, otherwise a CC field; neither takes focus.
		if (item.GetBlind())
			mCopyOutgoing = AddBCCField(r, false);
		else
			mCopyOutgoing = AddCCField(r, false);
		mProfile = item;
	}

	final void UpdateCopyOutgoing(MailProfile item)
	{
		if (mCopyOutgoing != null && mProfile != null) {
			// Only removes the copy field if it still holds the old profile's copy address.
			if (mCopyOutgoing.GetAddress().GetAddress().equals(mProfile.DefaultingGetCopyAddress())) {
				// mCopyOutgoing may be a CC or a BCC field; each delete only acts on a field found
				// in its own list, so calling both removes it from whichever list holds it.
				DeleteCCField(mCopyOutgoing);
				DeleteBCCField(mCopyOutgoing);

			}
			// The reference is cleared in both cases, so a kept field is no longer tied to the old
			// profile.
			mCopyOutgoing = null;
		}
		AddCopyOutgoing(item);
	}

	/**
	 * Select the profile we think the message originally came to. Each
	 * To and CC address is compared, ignoring case, first with
	 * MailProfile.GetFromAddress(), then GetDisplayString() and finally
	 * GetReplyToAddress() of every profile.
	 * We use the default profile if none of the fields match.
	 */
	final void SelectProfileFromOriginalMail(MailBody body) {
		boolean matched = false;
		MailProfile foundProfile =
			MailPrefs.GetProfile(MailPrefs.GetDefaultAccountSlot());
		int numProfiles = MailPrefs.MaxProfiles();
		int i = 0;
		int j = 0;
		int k = 0;

		// The !matched test in every loop condition ends the whole search at the first match.
		// Profile fields form the outer loop, so a From-address match on any CC address beats a
		// display-string match on a To address.
		for (k = 0; k < 3 && !matched; k++){
			for (j = 0; j < 2 && !matched; j++) {
				int limit = j == 0 ? body.NumToAddresses() :
					body.NumCCAddresses();
				for (i = 0; i < limit && !matched; i++) {
					String addr = j == 0 ? body.GetToAddress(i) :
						body.GetCCAddress(i);
					for (int l = 0; l < numProfiles && !matched; l++) {
						MailProfile p = MailPrefs.GetProfile(l);
						if (p != null) {
							String mprofileAddr = null;
							if (k == 0)
								mprofileAddr = p.GetFromAddress();
							else
								if (k == 1)
									mprofileAddr = p.GetDisplayString();
								else
									mprofileAddr = p.GetReplyToAddress();

							if (mprofileAddr.equalsIgnoreCase(addr)) {
								foundProfile = p;
								matched = true;
							}
						}
					}
				}
			}
		}

		// Finds the menu item whose event argument, the profile set in Init, has the matched slot.
		// If none matches, the menu selection is left unchanged.
		int num = mFromMenu.itemCount();
		for (i = 0; i < num; i++) {
			if (((MailProfile)mFromMenu.getItem(i).getEvent().argument).GetSlot() ==
				foundProfile.GetSlot()) {
				mFromMenu.setValue(i);
				break;
			}
		}

		// The signature and copy field are refreshed to match the chosen profile.
		UpdateSig(foundProfile);
		UpdateCopyOutgoing(foundProfile);
	}

	/**
	 * Lets the caller mark an existing field as the automatic copy field, so a later profile
	 * change can replace it.
	 */
	public void SetCopyOutgoing (AddressField addressField) {
		mCopyOutgoing = addressField;
	}

	private final void resetCopyOutgoing() {
		mCopyOutgoing = null;
	}

	ComposeView()
	{
		resetCopyOutgoing();
	}

};
