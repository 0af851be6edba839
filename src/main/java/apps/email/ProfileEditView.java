/*
 * Builds a scrolling form for editing one mail profile and writes the edited values back into that
 * profile. Init lays out group boxes whose contents depend on the profile's slot and on whether
 * the full or the minimal edit is shown. Slot 0 gets only the addressing and copy controls; other
 * slots also get the server, protocol, port, login, password and folder controls. The protocol
 * popup raises event 66, which receiveEvent uses to reset the port. SaveFields compares each
 * control with the profile, stores any differing value and returns a change count; SaveSettings
 * uses that count to decide whether to ask for an account check, and the owning window calls
 * IsValidInfo before SaveSettings.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.Event;
import danger.app.ResourceIDs;
import danger.system.Strings;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.Container;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.Layout;
import danger.ui.PasswordTextField;
import danger.ui.PopupMenu;
import danger.ui.ScrollView;
import danger.ui.StaticText;
import danger.ui.StaticTextBox;
import danger.ui.TextField;
import danger.ui.View;
import danger.util.StringUtils;
import danger.util.TextInputFilter;

class ProfileEditView extends ScrollView
	implements EmailResources, EmailCommands, EmailStrings,
			SystemStrings, ResourceIDs, EmailEvents {

	/**
	 * Resource string ids for the protocol menu labels. Index i labels sProtocols[i] and fills in
	 * port sProtocolPorts[i], so the three tables must keep the same length and order.
	 */
	static final int[] sProtocolNames = {
		288,
		238,
		239,
		240,
		241,
		242
	};

	/**
	 * Protocol values stored as each menu item's user data and compared with the profile's
	 * protocol. The empty first entry matches a profile whose protocol is the empty string.
	 */
	static final String[] sProtocols = {
		"",
		"POP/SSL",
		"POP/APOP",
		"POP",
		"IMAP/SSL",
		"IMAP"
	};

	/**
	 * Port written into the port field when the selection changes to the protocol at the same
	 * index; for example, picking index 4 fills in 993.
	 */
	static final int[] sProtocolPorts = {
		110,
		995,
		110,
		110,
		993,
		143
	};

	MailProfile mProfile;

	CheckBox mCollect;
	CheckBox mRemoveMail;
	TextField mServerAddress;
	PopupMenu mProtocol;
	/**
	 * Protocol value last seen. PopulateProtocolMenu sets it from the profile and each menu
	 * selection updates it, so the port is overwritten only when the protocol actually changes.
	 */
	String mPreviousProtocol;
	TextField mPort;
	TextField mLogin;
	PasswordTextField mPassword;
	PopupMenu mFolder;
	TextField mFromName;
	TextField mFromAddress;
	TextField mReplyToName;
	TextField mReplyToAddress;
	CheckBox mCopyOutgoing;
	PopupMenu mBlindMenu;
	TextField mCopyAddress;
	/**
	 * Left offset of every input control: the widest bold label plus 4 pixels, so that labels
	 * placed 2 pixels to the left of the controls fit.
	 */
	int mRight;
	/**
	 * Count carried across re-layouts. Each Init adds the count passed in, and SaveFields adds it
	 * to its own result, so edits saved before a redisplay still count as changes.
	 */
	int mRedisplayed;

	/**
	 * Can run again on the same view after its children are removed; numRedisplayed is the count
	 * the previous SaveFields returned. newProfile picks the Done button label. fullEdit adds the
	 * collect group, the copy group and the address fields, while minimal mode adds a More button
	 * instead.
	 */
	final void Init(MailProfile params, boolean newProfile,
			boolean fullEdit, int numRedisplayed) {
		GroupBox collectGroup = null;
		GroupBox displayGroup = null;
		GroupBox copiesGroup = null;
		Font boldFont = Font.findBoldSystemFont();
		StaticText label;
		int slot = params.GetSlot();

		mRedisplayed += numRedisplayed;

		// The labels measured must match the labels this layout shows, because mRight decides
		// where every control starts. The minimal layout for a non-zero slot leaves out the four
		// addressing labels.
		if (!fullEdit && slot != 0) {
			//
			// If we're offering minimal choices only and it's not
			// the admin user, calculate offset based only on the
			// displayed entries.
			//
			String strings[] = new String[6];
			strings[0] = Email.GetInstance().getString(
						222);
			strings[1] = Email.GetInstance().getString(
						225);
			strings[2] = Email.GetInstance().getString(
						228);
			strings[3] = Email.GetInstance().getString(
						234);
			strings[4] = Email.GetInstance().getString(
						235);
			strings[5] = Email.GetInstance().getString(
						224);
			mRight = StringUtils.widestWidth(strings,
						   boldFont) + 4;
		} else {
			String strings[] = new String[10];
			strings[0] = Email.GetInstance().getString(
						222);
			strings[1] = Email.GetInstance().getString(
						225);
			strings[2] = Email.GetInstance().getString(
						228);
			strings[3] = Email.GetInstance().getString(
						234);
			strings[4] = Email.GetInstance().getString(
						235);
			strings[5] = Email.GetInstance().getString(
						230);
			strings[6] = Email.GetInstance().getString(
						231);
			strings[7] = Email.GetInstance().getString(
						232);
			strings[8] = Email.GetInstance().getString(
						233);
			strings[9] = Email.GetInstance().getString(
						224);
			mRight = StringUtils.widestWidth(strings,
						   boldFont) + 4;
		}

		setHasScrollbar(true);

		mProfile = params;

		// Collection options appear only in full mode for non-zero slots. The collect box is
		// checked when the profile is not suspended, which is the inverse mapping SaveFields
		// applies when it reads the box back.
		if (fullEdit && slot != 0) {
			collectGroup = new GroupBox(Email.GetInstance().getString(
							    215));
			collectGroup.setAutoResize(true);
			collectGroup.setSize(getContentWidth(), 12);
			addChild(collectGroup);
			collectGroup.show();

			mCollect = new CheckBox(Email.GetInstance().getString(
							220));
			mCollect.setPosition(5, 12);
			collectGroup.addChild(mCollect);
			if (mProfile.IsSuspended())
				mCollect.setValue(0);
			else
				mCollect.setValue(1);
			mCollect.show();

			mRemoveMail = new CheckBox(Email.GetInstance().getString(
							   221));
			Layout.positionBelow(mRemoveMail, mCollect, 5, 2);
			collectGroup.addChild(mRemoveMail);
			if (mProfile.RemoveRetrievedMail())
				mRemoveMail.setValue(1);
			mRemoveMail.show();

			collectGroup.setFocusedChild(mCollect);
			setFocusedChild(collectGroup);
		}

		displayGroup = new GroupBox(Email.GetInstance().getString(
						    227));
		displayGroup.setAutoResize(true);
		displayGroup.setSize(getContentWidth(), 20);
		// collectGroup exists only under this same condition, so the display group is positioned
		// below it only then; otherwise the display group stays at the top of the view.
		if (fullEdit && slot != 0) {
			Layout.positionBelow(displayGroup, collectGroup, 2);
		}
		addChild(displayGroup);
		displayGroup.show();

		if (slot != 0) {
			//
			// Collect folder presentation items only if the account
			// is not the admin user.
			//
			mServerAddress = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(222),
				Email.GetInstance().getString(223),
				false, false);
			mServerAddress.setText(mProfile.GetServer());

			// Placed below the group's current bottom child at the shared mRight offset. Its label
			// is added afterwards, to its left and 2 pixels lower.
			mProtocol = new PopupMenu("Protocol");
			Layout.positionBelow(mProtocol,
					displayGroup.getBottomChild(),
					mRight, 2);
			mProtocol.setWidth(getContentWidth() - mRight - 5);
			displayGroup.addChild(mProtocol);
			PopulateProtocolMenu();
			mProtocol.show();
			// Each selection sends event 66 to this view, where receiveEvent updates the port.
			mProtocol.setExitEvent(new Event(this, 66));

			label = new StaticText(Email.GetInstance().getString(
						       224));
			label.setFont(boldFont);
			Layout.positionToLeft(label, mProtocol, 2);
			label.setTop(mProtocol.getTop() + 2);
			displayGroup.addChild(label);
			label.show();

			mPort = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(225),
				Email.GetInstance().getString(
					226),
				false, false);
			mPort.setInputFilter(TextInputFilter.newNumericFilter());
			mPort.setText(String.valueOf(mProfile.GetPort()));
		
			mLogin = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(228),
				Email.GetInstance().getString(
					229),
				false, false);
			mLogin.setText(mProfile.GetLogin());
			mLogin.setInputFilter(TextInputFilter.newLengthFilter(
							      40));

			mPassword = new PasswordTextField();
			Layout.positionBelow(mPassword,
				displayGroup.getBottomChild(), mRight, 2);
			mPassword.setWidth(getContentWidth() - mRight - 5);
			displayGroup.addChild(mPassword);
			mPassword.insert(mProfile.GetPassword());
			mPassword.show();

			label = new StaticText(Email.GetInstance().getString(
						       234));
			label.setFont(boldFont);
			Layout.positionToLeft(label, mPassword, 2);
			Layout.alignVertical(label, mPassword);
			displayGroup.addChild(label);
			label.show();

			mFolder = new PopupMenu("Folder");
			Layout.positionBelow(mFolder, mPassword, mRight, 2);
			mFolder.setWidth(getContentWidth() - mRight - 5);
			displayGroup.addChild(mFolder);
			PopulateFolderMenu();
			mFolder.show();

			SetHelpText(displayGroup, mFolder,
				    Email.GetInstance().getString(
					    236));

			label = new StaticText(Email.GetInstance().getString(
						       235));
			label.setFont(boldFont);
			Layout.positionToLeft(label, mFolder, 2);
			label.setTop(mFolder.getTop() + 2);
			displayGroup.addChild(label);
			label.show();
		}

		// Addressing fields appear for slot 0 in every mode, and for other slots only in full
		// mode. The From and Reply-To addresses use AddressField, and the names pass the full-name
		// flag to TextField.
		if (fullEdit || slot == 0) {
			mFromName = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(230),
				null, false, true);
			mFromName.setText(mProfile.GetFromName());
			mFromAddress = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(231),
				null, true, false);
			mFromAddress.setText(mProfile.GetFromAddress());
		
			mReplyToName = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(
					232),
				null, false, true);
			mReplyToName.setText(mProfile.GetReplyToName());
			mReplyToAddress = AddField(displayGroup, boldFont,
				Email.GetInstance().getString(
					233),
				null, true, false);
			mReplyToAddress.setText(mProfile.GetReplyToAddress());
		}

		// The checkbox serves as the copy group's title control. Popup index 0 or 1 maps to the
		// profile's blind flag being false or true.
		if (fullEdit) {
			mCopyOutgoing = new CheckBox(Email.GetInstance().getString(
							     251));
			mCopyOutgoing.setValue(mProfile.GetSendCopies()?1:0);
			copiesGroup = new GroupBox(mCopyOutgoing);
			copiesGroup.setAutoResize(true);
			copiesGroup.setSize(getContentWidth(), 12);
			addChild(copiesGroup);
			Layout.positionBelow(copiesGroup, displayGroup, 2);
			copiesGroup.show();

			mBlindMenu = new PopupMenu("CC/BCC");
			mBlindMenu.setPosition(15, 14);
			mBlindMenu.setWidth(60);
			copiesGroup.addChild(mBlindMenu);
			mBlindMenu.show();
			mBlindMenu.addItem(Email.GetInstance().getString(
						    109));
			mBlindMenu.addItem(Email.GetInstance().getString(
						   110));

			if (mProfile.GetBlind())
				mBlindMenu.setValue(1);
			else
				mBlindMenu.setValue(0);

			mCopyAddress = new AddressField();
			mCopyAddress.setText(mProfile.GetCopyAddress());
			// Sits 2 pixels to the right of the popup and stretches almost to the content edge.
			mCopyAddress.setPosition(15 + mBlindMenu.getWidth() + 2,
					13);
			mCopyAddress.setWidth(getContentWidth() -
					      mBlindMenu.getRight() - 4);
			copiesGroup.addChild(mCopyAddress);
			mCopyAddress.show();
		}

		Button btn;

		//
		// Take care of the window Done button.
		//
		if (slot == 0)
			btn = new Button(Strings.get(-9071));
		else if (newProfile)
			btn = new Button(Email.GetInstance().getString(
						 245));
		else
			btn = new Button(Strings.get(-9071));

		// The shortcut and the event sent to the parent match the window's Done menu item, so the
		// button and the menu run the same save handling.
		btn.setShortcut('\002');
		btn.setEvent(getParent(), 32775);

		// Placed below the lowest group present in this layout and right-aligned 2 pixels from the
		// content edge.
		if (copiesGroup != null)
			Layout.positionBelow(btn, copiesGroup, 2);
		else
			Layout.positionBelow(btn, displayGroup, 2);
		btn.setRight(getContentWidth() - 2);

		if (!fullEdit) {
			//
			// If this is not a full settings edit, create
			// the More button.
			//
			Button moreBtn = new Button(Email.GetInstance().getString(
						 246));
			// Event 45 makes the window save the current entries and rebuild this view in full
			// mode.
			moreBtn.setEvent(getParent(), 45);
			moreBtn.setTop(btn.getTop());
			Layout.positionToLeft(moreBtn, btn, 2);
			addChild(moreBtn);
			moreBtn.show();

			if (slot == 0)
				displayGroup.setFocusedChild(mFromName);
			else
				displayGroup.setFocusedChild(mServerAddress);
		}
		setFocusedChild(displayGroup);
		addChild(btn);
		btn.show();
	}

	/**
	 * Handles only event 66 from the protocol menu; a negative menu value means no selection and
	 * is ignored. For example, switching from POP (index 3) to IMAP (index 5) writes 143 into the
	 * port field, while reselecting the same protocol keeps a port the user typed. Every other
	 * event goes to ScrollView.
	 */
	@Override
	public final boolean receiveEvent(Event event) {
		int current;
		String protocol;

		switch (event.type) {
		case 66:
			//
			// Selection has been made on the protocol menu.
			//
			current = mProtocol.getValue();
			if (current >= 0) {
				protocol = sProtocols[current];
				if (mPreviousProtocol.equals(protocol) == false) {
					//
					// If the protocol used has been switched from
					// the one set last time here, replace the
					// destination port value with the proper
					// corresponding attribute of the protocol just
					// selected.
					//
					mPort.setText(String.valueOf(
						sProtocolPorts[current]));
				}
				mPreviousProtocol = protocol;
			}
			return true;
		}
		return super.receiveEvent(event);
	}

	/**
	 * Adds a borderless small-font text box below anchor. The box is inset 2 pixels and is as wide
	 * as the anchor minus 2, and it grows with its text.
	 */
	private final View SetHelpText(Container parent, View anchor,
				       String text) {
		StaticTextBox label = new StaticTextBox();
		Font font = Font.findFont("Bort7");

		//
		// Set up the label.
		//
		label.setStyleColor(6,
				    mStyle.getColor(14));
		label.setHasBorder(false);
		label.setFont(font);
		label.setWidth(anchor.getWidth() - 2);
		label.setLeft(anchor.getLeft() + 2);
		Layout.positionBelow(label, anchor, 2);
		label.setAutoResize(true);
		label.setText(text);
		parent.addChild(label);
		label.show();

		return label;
	}

	/**
	 * Lists custom folders and the folder titled Inbox. Each item shows the folder's display name
	 * and stores its raw title as user data. finalIndex counts only the added items, so it gives
	 * the menu position to select when a title matches the profile's folder ignoring case. If no
	 * title matches, the first item stays selected.
	 */
	private final void PopulateFolderMenu() {
		MailFolder folder;
		MailFolderView folderList = Email.GetInstance().GetFolderView();
		int count = folderList.folderCount();
		int finalIndex = 0;

		mFolder.setValue(0);

		for (int index = 0; index < count; index++) {
			folder = (MailFolder)folderList.getFolder(index);
			if (folder.IsCustomFolder()==true ||
			    folder.getTitle().equals("Inbox")==true) {
				mFolder.addItem(EmailUtils.GetFolderDisplayName(folder.getTitle())).setUserData(folder.getTitle());
				if (folder.getTitle().equalsIgnoreCase(
					    mProfile.GetFolder()) == true)
					mFolder.setValue(finalIndex);
				finalIndex++;
			}
		}
	}

	/**
	 * Adds every protocol in table order, so menu index equals table index. Selects the entry that
	 * exactly equals the profile's protocol, or leaves index 0, and records the profile's value
	 * for receiveEvent.
	 */
	private final void PopulateProtocolMenu() {
		String protocol = mProfile.GetProtocol();
		mPreviousProtocol = protocol;

		mProtocol.setValue(0);
		for (int index = 0; index < sProtocols.length; index++) {
			mProtocol.addItem(Email.GetInstance().getString(
						  sProtocolNames[index])).setUserData(
				sProtocols[index]);

			if (sProtocols[index].equals(protocol) == true)
				mProtocol.setValue(index);
		}
	}

	/**
	 * Stores each control's value in the profile where it differs and returns the number of
	 * changed values plus mRedisplayed. Server, login, protocol, folder and address comparisons
	 * ignore case, so a change of case alone is not written; name and password comparisons are
	 * exact.
	 */
	final int SaveFields(boolean full) {
		int slot = mProfile.GetSlot();
		int modCount = 0;

		if (slot == 0) {
			if (full)
				return(SaveAddressingFields() + SaveCopyFields() + mRedisplayed);
			return(SaveAddressingFields() + mRedisplayed);
		}

		if (full) {
			boolean newValue, oldValue;

			// The box shows that mail is collected, so checked means not suspended.
			if (mCollect.getValue() == 1)
				newValue = false;
			else
				newValue = true;

			oldValue = mProfile.IsSuspended();

			if (newValue != oldValue) {
				mProfile.SetSuspended(newValue);
				modCount++;
			}

			if (mRemoveMail.getValue() == 0)
				newValue = false;
			else
				newValue = true;
			oldValue=mProfile.RemoveRetrievedMail();
			
			if (newValue != oldValue) {
				mProfile.SetRemoveRetrievedMail(newValue);
				modCount++;
			}
		}

		if (!mProfile.GetServer().equalsIgnoreCase(mServerAddress.toString())) {
                    mProfile.SetServer(mServerAddress.toString());
		    modCount++;
		}

		// For example, port text 995 with a stored port of 110 stores 995 and counts one change.
		if (mProfile.GetPort() != StringUtils.toInt(mPort.toString())) {
			mProfile.SetPort(StringUtils.toInt(mPort.toString()));
			modCount++;
		}

		// Protocol and folder are read from the selected item's user data, which holds the raw
		// value rather than the displayed label.
		String userData = (String)mProtocol.getItem(
			mProtocol.getValue()).getUserData();
		if (!mProfile.GetProtocol().equalsIgnoreCase(userData)) {
			mProfile.SetProtocol(userData);
			modCount++;
		}

		if (!mProfile.GetLogin().equalsIgnoreCase(mLogin.toString())) {
			mProfile.SetLogin(mLogin.toString());
			modCount++;
		}

		if (!mProfile.GetPassword().equals(mPassword.toString())) {
			mProfile.SetPassword(mPassword.toString());
			modCount++;
		}

		userData = (String)mFolder.getItem(mFolder.getValue()).getUserData();

		if (!mProfile.GetFolder().equalsIgnoreCase(userData)) {
			mProfile.SetFolder(userData);
			modCount++;
		}

		// For non-zero slots the addressing and copy controls exist only in full mode, so they are
		// saved only then.
		if (full)
			modCount += SaveAddressingFields() + SaveCopyFields();

		return(modCount + mRedisplayed);
	}

	private final int SaveAddressingFields() {
		int modCount = 0;

		if (!mProfile.GetFromName().equals(mFromName.toString())) {
			mProfile.SetFromName(mFromName.toString());
			modCount++;
		}

		if (!mProfile.GetFromAddress().equalsIgnoreCase(mFromAddress.toString())){
			mProfile.SetFromAddress(mFromAddress.toString());
			modCount++;
		}
		
		if (!mProfile.GetReplyToName().equals(mReplyToName.toString())) {
			mProfile.SetReplyToName(mReplyToName.toString());
			modCount++;
		}
		
		if (!mProfile.GetReplyToAddress().equalsIgnoreCase(mReplyToAddress.toString())) {
			mProfile.SetReplyToAddress(mReplyToAddress.toString());
			modCount++;
		}
		
		return(modCount);
	}

	/**
	 * Any nonzero checkbox or popup value counts as true, so popup index 1 stores blind copies.
	 * The copy address comparison is exact.
	 */
	private final int SaveCopyFields() {
		int modCount = 0;

		boolean newValue = false;
		if (mCopyOutgoing.getValue() != 0)
			newValue = true;
		boolean oldValue = mProfile.GetSendCopies();

		if (newValue != oldValue) {
			mProfile.SetSendCopies(newValue);
			modCount++;
		}

		newValue = false;
		if (mBlindMenu.getValue() != 0)
			newValue = true;
		boolean oldBlind = mProfile.GetBlind();

		if (newValue != oldBlind) {
			mProfile.SetBlind(newValue);
			modCount++;
		}

		String copyAddress = mCopyAddress.toString();

		if (!copyAddress.equals(mProfile.GetCopyAddress())) {
			mProfile.SetCopyAddress(copyAddress);
			modCount++;
		}

		return(modCount);
	}

	/**
	 * Commits the profile to its slot through MailPrefs. It asks for an account check when
	 * anything changed, or when a non-zero slot's profile is still invalid even though nothing
	 * changed.
	 */
	final void SaveSettings(boolean full) {
		boolean checkAccount = false;
		int changes = SaveFields(full);

		if (changes == 0) {
			//
			// If there have been no changes but the profile
			// being edited is not valid, we must force commitment
			// so that the account gets started.
			//
			if (mProfile.GetSlot() != 0 &&
			    mProfile.IsValid() == false)
				checkAccount = true;
		} else
			checkAccount = true;

		MailPrefs.SetProfile(mProfile, mProfile.GetSlot(),
				     checkAccount);
	}

	/**
	 * Server, login and password must be all empty or all filled. For example, a server and login
	 * without a password gives 2 entries, shows the login alert and returns false. With none
	 * filled, minimal mode fails because it offers no other way to set up an account, while full
	 * mode only requires a From address.
	 */
	final boolean IsValidInfo(boolean full) {
		int totalEntries = 0;

		if (mProfile.GetSlot() == 0)
			//
			// There's nothing to check for the admin settings
			// slot.
			//
			return(true);

		if (StringUtils.isEmpty(mServerAddress.toString()) != true)
			totalEntries++;
		if (StringUtils.isEmpty(mLogin.toString()) != true)
			totalEntries++;
		if (StringUtils.isEmpty(mPassword.toString()) != true)
			totalEntries++;

		if (totalEntries > 0 && totalEntries != 3) {
			WarnMissingLoginInfo();
			return(false);
		}

		if (totalEntries == 3)
			// An account is being set; we're done.
			return(true);

		if (full == false) {
			// 
			// The only shown possibility to set an account, so
			// login info must have been provided to exit.
			//
			WarnMissingLoginInfo();
			return(false);
		}

		//
		// Full settings edit box and opting out of setting account.
		// Only make sure an address in the "From" field has been
		// set.
		//
		if (StringUtils.isEmpty(mFromAddress.toString()) == true) {
			WarnMissingAddress();
			return(false);
		}

		return(true);
	}

	final void WarnMissingLoginInfo() {
		Email.GetInstance().getAlert(277, null).show();
	}

	final void WarnMissingAddress() {
		Email.GetInstance().getAlert(278, null).show();
	}

	/**
	 * Adds a labelled field at offset mRight, placed below the group's bottom child, or at top 12
	 * when the group is empty. isAddress chooses an AddressField; otherwise isFullName goes to the
	 * TextField constructor. The bold label sits 2 pixels to the left and vertically aligned, and
	 * optional help text goes below the field.
	 */
	private final TextField AddField(GroupBox parent, Font boldFont,
					 String name, String helpText,
					 boolean isAddress, boolean isFullName) {
		StaticText currLabel;
		View anchor = parent.getBottomChild();
		TextField currField;

		if (isAddress == true)
			currField = new AddressField();
		else
			currField = new TextField(false, isFullName);
		if (anchor == null)
			currField.setPosition(mRight, 12);
		else
			Layout.positionBelow(currField, anchor, mRight, 2);

		currField.setWidth(parent.getWidth() - 2 - mRight);
		parent.addChild(currField);
		currField.show();

		currLabel = new StaticText(name);
		currLabel.setFont(boldFont);
		Layout.positionToLeft(currLabel, currField, 2);
		Layout.alignVertical(currLabel, currField);
		parent.addChild(currLabel);
		currLabel.show();

		if (helpText != null)
			SetHelpText(parent, currField, helpText);
		return(currField);
	}

	/**
	 * Resets the redisplay count before any Init adds to it.
	 */
	private final void initFields() {
		mRedisplayed = 0;
	}

	ProfileEditView() {
		initFields();
	}
}
