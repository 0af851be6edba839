/*
 * Hosts a ProfileEditView for one mail profile in a screen window and turns menu and button events
 * into cancel, save and expand actions. The window edits the copy returned by Clone; stored
 * preferences change through SaveSettings, or through Discard when a new account is cancelled.
 * Done (event 32775) validates, saves, refreshes the accounts window and hides. More (event 45)
 * saves the entries into the copy, switches to full mode and rebuilds the view, passing the change
 * count on so that a later save still sees those edits.
 */
package apps.email;

import danger.SystemStrings;
import danger.app.AppResources;
import danger.app.Event;
import danger.system.Settings;
import danger.system.Strings;
import danger.ui.Menu;
import danger.ui.ScreenWindow;

public class ProfileEditWindow extends ScreenWindow
	implements EmailCommands, EmailEvents, EmailResources,
			SystemStrings, AppResources {
	ProfileEditView mView;
	MailProfile mProfile;
	boolean mMoreChoices;
	boolean mIsNew;
	boolean mIsEdit;

	/**
	 * Clears the profile's slot without an account check and refreshes the accounts list.
	 */
	private final void Discard() {
		MailPrefs.SetProfile(null, mProfile.GetSlot(), false);
		Email instance = Email.GetInstance();

		instance.GetAccountsWindow().Refresh();
	}

	@Override
	public final boolean receiveEvent(Event event) {
		int redisplayed;

		switch (event.type) {
		case 32770:
			//
			// Discard the newly created account.
			//
			if (mIsEdit == false)
				Discard();
			hide();
			return(true);

		case 32775:
			if (mView.IsValidInfo(mMoreChoices) != true)
				//
				// Settings not valid; the warning has been shown.
				//
				return(true);

			//
			// Save the edited or created profile.
			//
			mView.SaveSettings(mMoreChoices);

			Email.GetInstance().GetAccountsWindow().Refresh();

			hide();
			return(true);

		case 45:
			redisplayed = mView.SaveFields(mMoreChoices);
			if (mMoreChoices != true) {
				//
				// Enable full display of the profile's
				// attributes.
				//
				if (mProfile.GetSlot() != 0)
					CompleteEmptyFields();
				mMoreChoices = true;
			}

			mView.removeAllChildren();
			mView.Init(mProfile, mIsNew, mMoreChoices,
				   redisplayed);
			return(true);
		}
		return super.receiveEvent(event);
	}

	private final void CompleteEmptyFields() {
		String userName = Settings.getUserFirstName() + ' ' +
				Settings.getUserLastName();

		mProfile.SetFromName(userName);
		mProfile.SetReplyToName(userName);
	}

	public ProfileEditWindow(MailProfile params, boolean newProfile) {
		mProfile = params.Clone();
		mIsNew = newProfile;
		mIsEdit = !newProfile;
		mMoreChoices = false;

		// Opens in full mode when editing an existing non-zero slot, or for slot 0 when copies are
		// already enabled.
		if (mProfile.GetSlot() == 0) {
			if (mProfile.GetSendCopies())
				mMoreChoices = true;
		} else if (mIsEdit == true)
			mMoreChoices = true;

		if (newProfile == true)
			setTitle(Email.GetInstance().getString(243));
		else
			setTitle(Email.GetInstance().getString(244));
		setIcon(Email.GetInstance().getBitmap(-1005));

		mView = new ProfileEditView();
		mView.setPosition(0, 0);
		mView.setActualSize(getWidth(), getHeight());
		addChild(mView);

		mView.Init(mProfile, newProfile, mMoreChoices, 0);
		mView.show();
		setFocusedChild(mView);

		Menu menu = getActionMenu();
		menu.addItem(Strings.get(-9071), 32775, 0, null,
			     this).setShortcut('\002');
		menu.addDivider();
		menu.addItem(Strings.get(-9026), 32770, 0, null,
			     this).setShortcut('.');
	}
}
