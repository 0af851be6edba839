/*
 * Provides the window for editing the sound profiles held in ProfileGallery. A popup picks the
 * profile, and a name field, flash and buzz check boxes, three volume sliders and a key-click box
 * show and change it. showProfile copies one profile into the controls and records its index in
 * mEditingProfile, and receiveEvent writes each control change straight back into that profile. A
 * typed name is applied only through checkRenameProfile, which runs before switching, moving or
 * saving, so an empty or duplicate name keeps the user on the current profile. The owning
 * SoundWindow supplies icons and default restoring, and is updated when the window hides.
 */
package apps.launcher;

import danger.app.Event;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.internal.BitmapIDs;
import danger.ui.AlertWindow;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.Layout;
import danger.ui.MenuItem;
import danger.ui.Slider;
import danger.ui.StaticText;
import danger.ui.TextField;
import danger.util.TextInputFilter;
import danger.util.format.StringFormat;

class ProfileEditWindow extends ModuleWindow implements
LauncherResources, PreferenceConstants,
LauncherCommands, LauncherResourceEvents,
BitmapIDs
{
	/**
	 * Event types raised by this window's own controls; receiveEvent dispatches on them alongside
	 * the menu command events it also handles.
	 */
	private static final int   kEvent_SwitchProfile    = 1;
	private static final int   kEvent_Move             = 2;
	private static final int   kEvent_ToggleFlash      = 3;
	private static final int   kEvent_ToggleBuzz       = 4;
	private static final int   kEvent_PriorityVolume   = 5;
	private static final int   kEvent_BackgroundVolume = 6;
	private static final int   kEvent_SystemVolume     = 7;
	private static final int   kEvent_KeyClicks        = 8;

	SoundWindow          mSoundWindow;

	ProfilePopupMenu     mProfilePopup;
	TextField            mNameTextField;
	CheckBox             mFlashCheckBox;
	CheckBox             mBuzzCheckBox;
    Slider               mPrioritySlider;
    Slider		         mBackgroundSlider;
    Slider               mSystemSlider;
	CheckBox             mKeyClickCheckBox;

	/**
	 * Gallery index of the profile the controls show; set by showProfile and used by receiveEvent
	 * to find the profile each control change is written to.
	 */
	int mEditingProfile;

	/**
	 * Builds the controls inside one auto-resizing group box; it reads icons from mSoundWindow, so
	 * the constructor must assign that field before calling it.
	 */
	void init() {
		int kLeftEdge = 5;
		int controlWidth =
			getWidth() - 5 - kLeftEdge;

		GroupBox groupBox = new GroupBox(" ");
		groupBox.setAutoResize(true);
		groupBox.setLeft(kLeftEdge);
		groupBox.setWidth(controlWidth);
		addChild(groupBox);
		groupBox.show();

		// -- Profile Popup

		mProfilePopup = new ProfilePopupMenu(kEvent_SwitchProfile, this);
		mProfilePopup.setPosition(6, 0);
		mProfilePopup.setWidth(120);
		groupBox.addChild(mProfilePopup);
		mProfilePopup.show();

		Button moveButton =
			new Button(Launcher.sMe.getString(89));
		Layout.positionToRight(moveButton, mProfilePopup, 5);
		Layout.alignVertical(moveButton, mProfilePopup);
		moveButton.setEvent(this, kEvent_Move);
		groupBox.addChild(moveButton);
		moveButton.show();

		// -- Profile Name

		StaticText profileName =
			new StaticText(Launcher.sMe.getString(84));
		profileName.setPosition(
			kLeftEdge, 24);
		groupBox.addChild(profileName);
		profileName.show();

		mNameTextField = new TextField();
		mNameTextField.setTop(14);
		mNameTextField.setWidth(100);
		// Names are capped at 16 characters as they are typed.
		mNameTextField.setInputFilter(TextInputFilter.newLengthFilter(16));
		Layout.positionToRight(mNameTextField, profileName, 0);
		Layout.alignVertical(mNameTextField, profileName);
		groupBox.addChild(mNameTextField);
		mNameTextField.show();

		ImageView flashIcon =
			new ImageView(mSoundWindow.mIconFlash);
		Layout.positionBelow(flashIcon, mNameTextField, kLeftEdge, 5);
		groupBox.addChild(flashIcon);
		flashIcon.show();

		mFlashCheckBox = new CheckBox(Launcher.sMe.getString(85));
			Layout.positionToRight(mFlashCheckBox, flashIcon, 5);
			Layout.alignVertical(mFlashCheckBox, flashIcon);
            mFlashCheckBox.setEvent(this, kEvent_ToggleFlash, 0, null);
            groupBox.addChild(mFlashCheckBox);
            mFlashCheckBox.show();

		int kBuzzIconOffset = 132;

		ImageView buzzIcon =
			new ImageView(mSoundWindow.mIconBuzz);
		buzzIcon.setLeft(kBuzzIconOffset);
		Layout.alignVertical(buzzIcon, flashIcon);
		groupBox.addChild(buzzIcon);
		buzzIcon.show();

		mBuzzCheckBox = new CheckBox(Launcher.sMe.getString(86));
			Layout.positionToRight(mBuzzCheckBox, buzzIcon, 5);
			Layout.alignBottom(mBuzzCheckBox, mFlashCheckBox);
            mBuzzCheckBox.setEvent(this, kEvent_ToggleBuzz, 0, null);
            groupBox.addChild(mBuzzCheckBox);
            mBuzzCheckBox.show();


		int kSliderWidth = 135;

		// Sliders run from 0 to 10; profile volumes are stored in steps of 10
		mPrioritySlider =
            new Slider(Launcher.sMe.getString(66), 1);
            Layout.positionBelow(mPrioritySlider, mFlashCheckBox, kLeftEdge, 5);
            mPrioritySlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
            mPrioritySlider.setWidth(kSliderWidth);
            mPrioritySlider.setEvent(this, kEvent_PriorityVolume, 0, null);
            mPrioritySlider.setMaxValue(10);
            mPrioritySlider.setDescription(
			Launcher.sMe.getString(67));
		groupBox.addChild(mPrioritySlider);
            mPrioritySlider.show();

		mBackgroundSlider =
		    new Slider(Launcher.sMe.getString(68), 1);
		    Layout.positionBelow(mBackgroundSlider, mPrioritySlider, kLeftEdge, 5);
		    mBackgroundSlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
		    mBackgroundSlider.setWidth(kSliderWidth);
		    mBackgroundSlider.setEvent(this, kEvent_BackgroundVolume, 0, null);
		    mBackgroundSlider.setMaxValue(10);
		    mBackgroundSlider.setDescription(
			Launcher.sMe.getString(69));
		groupBox.addChild(mBackgroundSlider);
		    mBackgroundSlider.show();

		mSystemSlider =
			new Slider(Launcher.sMe.getString(87), 1);
            Layout.positionBelow(mSystemSlider, mBackgroundSlider, kLeftEdge, 5);
            mSystemSlider.setBitmaps(mSoundWindow.mSliderSpeakerIcons);
            mSystemSlider.setWidth(kSliderWidth);
            mSystemSlider.setEvent(this, kEvent_SystemVolume, 0, null);
            mSystemSlider.setMaxValue(10);
		groupBox.addChild(mSystemSlider);
		    mSystemSlider.show();

        mKeyClickCheckBox =
			new CheckBox(Launcher.sMe.getString(88));
        	Layout.alignVertical(mKeyClickCheckBox, mSystemSlider);
         	Layout.alignLeft(mKeyClickCheckBox, mBuzzCheckBox);
         	groupBox.addChild(mKeyClickCheckBox);
         	mKeyClickCheckBox.setEvent(this,kEvent_KeyClicks,0,0,null);
         	mKeyClickCheckBox.show();

        setFocusedChild(groupBox);

        setupMenu(184, 1);
	}

	/**
	 * Loads the profile at profileIndex into every control and makes it the edited one; the title
	 * is formatted from resource 82 with the 1-based position and the total, so index 2 of 5
	 * profiles passes "3" and "5".
	 */
	void showProfile(int profileIndex) {
		mProfilePopup.setValue(profileIndex);

		Profile p       = ProfileGallery.get(profileIndex);
		int     count   = ProfileGallery.getSize();

            setTitle(StringFormat.fromRsrc(82,
                                           String.valueOf(profileIndex + 1),
                                           String.valueOf(count)));
		mNameTextField.setText(p.getName());
		mFlashCheckBox.setValue(p.allowFlash() ? 1 : 0);
		mBuzzCheckBox.setValue(p.allowBuzz()  ? 1 : 0);
		// Integer division drops the units: a stored volume of 73 shows as 7, and once the slider
		// is moved and returned to 7 it is written back as 70.
		mPrioritySlider.setValue(p.getForegroundVolume() / 10);
		mBackgroundSlider.setValue(p.getBackgroundVolume() / 10);
		mSystemSlider.setValue(p.getSystemVolume() / 10);
		// Only whether the key volume is non-zero is shown, since the box itself stores either 0
		// or 40.
		mKeyClickCheckBox.setValue(p.getKeyVolume() > 0 ? 1:0);
		// Key clicks only make sense while system sounds are audible
		if (p.getSystemVolume() > 0)
			mKeyClickCheckBox.enable();
		else
			mKeyClickCheckBox.disable();

		mEditingProfile = profileIndex;
	}

	/**
	 * Validates and applies the name field to the edited profile, showing an alert on failure.
	 */
	boolean checkRenameCurrentProfile() {
		return checkRenameProfile(ProfileGallery.get(mEditingProfile));
	}

	boolean checkRenameCurrentProfileNoUI() {
		return checkRenameProfileNoUI(ProfileGallery.get(mEditingProfile));
	}

	/**
	 * Returns true when the name is unchanged or was applied to p, and false after an alert when
	 * it is empty or used by another profile; a successful rename reloads the popup so its titles
	 * match.
	 */
	boolean checkRenameProfile(Profile p) {
        String name = mNameTextField.toString();

        if (name.equals(p.getName()))
        	return true;

    	if (name.equals("")) {
            AlertWindow w =
                Launcher.sMe.getAlert(
					47, this);
    		w.setMessageFormatText(name);
    		w.show();

    		return false;
    	}
    	// The unchanged-name check above runs first, so a profile is never reported as clashing
    	// with its own name.
    	if (ProfileGallery.get(name) != null) {
            AlertWindow w =
                Launcher.sMe.getAlert(
					197, this);
    		w.setMessageFormatText(name);
    		w.show();
    		return false;
    	}
        p.setName(name);
        mProfilePopup.reloadProfiles();

        return true;
	}

	/**
	 * Runs the same checks as checkRenameProfile but shows no alert and never renames, so it only
	 * reports whether a save would succeed.
	 */
	boolean checkRenameProfileNoUI(Profile p) {
        String name = mNameTextField.toString();

        if (name.equals(p.getName()))
        	return true;

        if (name.equals(""))
        	return false;

        if (ProfileGallery.get(name) != null) {
            return false;
        }
        return true;
	}

	/**
	 * The move item is enabled only when there are at least two profiles to reorder.
	 */
	public void adjustActionMenuState() {
		MenuItem moveItem =
			getActionMenu().getItemWithID(2);

		moveItem.setEnabled(ProfileGallery.getSize() > 1);

		super.adjustActionMenuState();
	}

	/**
	 * Adds a silent profile with flash and buzz off under the first unused numbered default name
	 * and shows it as the last entry; with numbers 1 and 2 taken, the loop stops at 3.
	 */
	void newProfile() {
		String  name = "";
		int     i    = 0;

		// Find the first numbered default name that is not yet taken
		do {
			i++;
			name = StringFormat.fromRsrc(63,
			                             Integer.toString(i));
		} while (ProfileGallery.get(name) != null);

		ProfileGallery.add(new Profile(name, 0, 0, 0, 0, false, false, 0, 0));
		mProfilePopup.reloadProfiles();
		showProfile(ProfileGallery.getSize() - 1);
	}

	public boolean receiveEvent(Event ev) {
		// Fetched before dispatch, so every case below acts on the profile being edited, not the
		// one the popup may now show.
		Profile p = ProfileGallery.get(mEditingProfile);

		switch (ev.type) {
        case kEvent_SwitchProfile:
			// The popup already shows the newly chosen entry here; if the old profile's pending
			// name is rejected, the popup is set back to it.
			if (checkRenameProfile(p))
	            showProfile(mProfilePopup.getValue());
	        else
            	mProfilePopup.setValue(mEditingProfile);

            return true;
        case kEvent_Move:
			// The move dialog opens only after the pending name edit is accepted or left
			// unchanged.
			if (checkRenameProfile(p)) {
	            ProfileMoveWindow w = new ProfileMoveWindow(this);
	            w.show();
			}
			return true;
		case 32797:
			// A profile is added only when SoundWindow.checkTooManyProfiles returns false.
			if (!SoundWindow.checkTooManyProfiles(this))
				newProfile();

			return true;
		case 32807:
			Launcher.sMe.showAlert(48, this);
			return true;
		case 32773:
			// Removes the edited profile and shows the one before it, or index 0 when the first
			// was removed; deleting index 3 shows what was at index 2.
			ProfileGallery.remove(p);
			mProfilePopup.reloadProfiles();
			mEditingProfile--;
			if (mEditingProfile < 0)
				mEditingProfile = 0;
			showProfile(mEditingProfile);
			return true;
		case kEvent_ToggleFlash:
			p.setFlash(mFlashCheckBox.getValue() == 1);
            return true;
        case kEvent_ToggleBuzz:
			p.setBuzz(mBuzzCheckBox.getValue() == 1);
            return true;
        case kEvent_PriorityVolume:
			// ev.data carries the slider position from 0 to 10, scaled back to the stored range.
			p.setForegroundVolume(ev.data * 10);
            return true;
      	case kEvent_BackgroundVolume:
           p.setBackgroundVolume(ev.data * 10);
            return true;

      	case kEvent_SystemVolume:
           // Setting system volume to zero greys out the key-click box, matching what showProfile
           // does.
           p.setSystemVolume(ev.data * 10);

           if (ev.data > 0)
           		mKeyClickCheckBox.enable();
           else
           		mKeyClickCheckBox.disable();

            return true;
		case kEvent_KeyClicks:
			// A checked box stores key volume 40; an unchecked box stores 0.
			if (mKeyClickCheckBox.getValue() == 0)
				p.setKeyVolume(0);
			else
				p.setKeyVolume(10*4);
			return true;
      	}

		return super.receiveEvent(ev);
	}

	void askRestoreDefaults() {
		Launcher.sMe.showAlert(196, this);
	}

	/**
	 * Defaults are restored by the SoundWindow first, then the popup is rebuilt and the first
	 * profile shown.
	 */
	void restoreDefaults() {
		mSoundWindow.restoreDefaults();
		mProfilePopup.reloadProfiles();
		showProfile(0);
	}

	/**
	 * Called by ProfileMoveWindow when it hides; reordering may have changed indices, so the
	 * profile is found again by the popup's title and shown at its new position, and if no name
	 * matches nothing is reloaded.
	 */
	void doneMovingProfiles() {
		String name = mProfilePopup.getProfileName();
		mProfilePopup.reloadProfiles();

		int count = ProfileGallery.getSize();
		for (int i = 0; i < count; i++) {
			if (ProfileGallery.get(i).getName().equals(name)) {
				showProfile(i);
				break;
			}
		}
	}

	/**
	 * Asks without alerts or changes whether save would succeed; save itself applies the rename
	 * and may alert.
	 */
	boolean canSave() {
		return checkRenameCurrentProfileNoUI();
	}

	boolean save() {
		return checkRenameCurrentProfile();
	}

	public void hide() {
		// The SoundWindow is refreshed before hiding so it reflects the edits made here.
		mSoundWindow.update();
		super.hide();
	}

	ProfileEditWindow(SoundWindow parent) {
		super();
		// Assigned before init, which reads this window's icons from it.
		mSoundWindow = parent;
		setIcon(Launcher.sMe.getBitmap(25));
        init();
	}
}
