/*
 * Builds and drives the sound settings screen, which shows the current sound profile's volume,
 * buzz and flash state, a pending-ring ringtone and duration, and the rules for switching profiles
 * at set times or weekly. onDecoded reads every control's starting value from Preferences and
 * ProfileGallery, then calls update, which repaints the icons and checkbox titles from the current
 * profile. save writes the controls back to Preferences and saves the gallery, while revert and
 * restoreDefaults reset the gallery and re-run update. receiveEvent routes popup, menu and
 * profile-change events to update, newProfile and editProfiles, and a ProfileEditWindow created on
 * first use handles editing.
 */
package apps.launcher;

import danger.app.Event;
import danger.app.Listener;
import danger.app.ResourceDatabase;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.audio.RingToneObject;
import danger.internal.BitmapIDs;
import danger.internal.Date;
import danger.system.Preferences;
import danger.system.SysApp;
import danger.ui.AlertWindow;
import danger.ui.Bitmap;
import danger.ui.Button;
import danger.ui.CheckBox;
import danger.ui.DateTimeEditor;
import danger.ui.EventManager;
import danger.ui.Font;
import danger.ui.GroupBox;
import danger.ui.ImageView;
import danger.ui.PopupMenu;
import danger.ui.RadioGroup;
import danger.ui.RingTonePicker;
import danger.ui.ScrollView;

public class SoundWindow extends ModuleWindow
    implements LauncherResources, LauncherCommands, LauncherResourceEvents,
               BitmapIDs
{
    /**
     * Set by the constructor, so it refers to the most recently constructed window.
     */
    public static SoundWindow s_soundWindow;
    public static final int kEvent_UpdateMainProfile = 1;

    static final int kSliderWidth = 190;
    static final int kSliderPortionWidth = 90;
    static final int kCheckBoxContentLeft = 40;

  /**
   * Shows the current profile; selecting the extra entry added in onDecoded sends event 32797,
   * which receiveEvent turns into newProfile.
   */
  ProfilePopupMenu mProfilePopup;
  ImageView mMaxVolumeView, mFlashView, mBuzzView;
  ImageView mPriorityVolumeView;
  ImageView mBackgroundVolumeView, mSystemVolumeView;
  Button mEditButton;
  /**
   * Ordered from quietest to loudest; update picks from it by scaling a volume against the
   * profile's maximum.
   */
  Bitmap []mSpeakerIcons;
  Bitmap []mSliderSpeakerIcons;
  Bitmap mIconBuzz;
  Bitmap mIconFlash;
  Bitmap mIconMute;

  GroupBox mTopGroupbox;
  
  RingTonePicker mPendingRingtonePicker;
  PopupMenu mPendingRingSecondsPopup;

  CheckBox mSwitchToCheckbox;
  GroupBox mSwitchToGroupbox;
  ProfilePopupMenu mSwitchToProfilePopup;
  DateTimeEditor mSwitchToTimeEditor;

  ProfilePopupMenu mSwitchBackProfilePopup;
  CheckBox mSwitchBackCheckbox;
  GroupBox mSwitchBackGroupbox;
  DateTimeEditor mSwitchBackTimeEditor;

  GroupBox mEveryWeekGroupbox;
  ProfilePopupMenu mSwitchToWeekProfilePopup;

  RadioGroup mWeekendRadioButtons;

  /**
   * Created on first use by editProfiles or newProfile and then reused; canSave and save ask it to
   * confirm a pending rename only while it is visible.
   */
  ProfileEditWindow mProfileEditWindow;

  public static ModuleWindow createAndShow()
  {
      // The resource screen is cast to ModuleWindow, so it must decode into one; decoding is where
      // onDecoded runs.
      ModuleWindow w = (ModuleWindow)
          Launcher.sMe.getResources().getScreen(248);
      w.show();
      return w;
  }

  /**
   * Looks up the controls by their descendant IDs and loads their values from Preferences, so it
   * must finish before update runs, because update dereferences these fields.
   */
  public void onDecoded()
  {
      addPrefsMenu(1);

      Font bold_font = Font.findBoldSystemFont();

      mSpeakerIcons = new Bitmap[]
          {
              ResourceDatabase.getSysBitmap(-1804),
              ResourceDatabase.getSysBitmap(-1803),
              ResourceDatabase.getSysBitmap(-1802),
              ResourceDatabase.getSysBitmap(-1801),
              ResourceDatabase.getSysBitmap(-1800)
          };

      ScrollView mScrollView = (ScrollView) getDescendantWithID(1);

      mIconMute = ResourceDatabase.getSysBitmap(-1805);
      mIconBuzz = ResourceDatabase.getSysBitmap(-1806);
      mIconFlash = ResourceDatabase.getSysBitmap(-1807);

        // mute icon first, then the volume level icons (the loudest one repeated).
        mSliderSpeakerIcons = new Bitmap[] {
            mIconMute, mSpeakerIcons[0], mSpeakerIcons[1], mSpeakerIcons[2],
            mSpeakerIcons[3], mSpeakerIcons[4], mSpeakerIcons[4],
        };


      mTopGroupbox = (GroupBox) getDescendantWithID(2);
      // the profile list

      mProfilePopup = (ProfilePopupMenu) getDescendantWithID(3);
      mMaxVolumeView = (ImageView) getDescendantWithID(4);
      mFlashView = (ImageView) getDescendantWithID(5);
      mBuzzView = (ImageView) getDescendantWithID(6);
      mPriorityVolumeView = (ImageView) getDescendantWithID(9);
      mBackgroundVolumeView = (ImageView) getDescendantWithID(12);
      mSystemVolumeView = (ImageView) getDescendantWithID(15);
      mEditButton = (Button) getDescendantWithID(7);

      mProfilePopup.reloadProfiles(1, this);
      mProfilePopup.setExtraEvent(Launcher.sMe.getString(62), 32797);

        mMaxVolumeView.setImage(mSpeakerIcons[0]);
          mFlashView.setImage(mIconFlash);
          mBuzzView.setImage(mIconBuzz);
          mBackgroundVolumeView.setImage(mSpeakerIcons[0]);
        mSystemVolumeView.setImage(mSpeakerIcons[0]);

      // pending ringtone
      GroupBox pending_groupbox = (GroupBox) getDescendantWithID(17);
      mPendingRingtonePicker = (RingTonePicker) getDescendantWithID(19);

        // A stored ID of 0 means no pending ringtone, so the picker gets null instead of a
        // RingToneObject.
        int ringToneID = danger.system.Preferences.getIntValue("PENDINGRING", 0);
        RingToneObject ringTone = null;
        if (ringToneID != 0)
        {
            ringTone = new RingToneObject(ringToneID);
        }
        mPendingRingtonePicker.setRingTone(ringTone);

      mPendingRingSecondsPopup = (PopupMenu) getDescendantWithID(21);

        // 600 is the default when the key is missing, which maps to popup item 3.
        setPendingRingSecondsInUI(danger.system.Preferences.getIntValue("PENDINGRINGSECONDS", 600));

      // Switch On
      GroupBox switchon_groupbox = (GroupBox) getDescendantWithID(22);
      mSwitchToCheckbox = (CheckBox) getDescendantWithID(23);
      mSwitchToGroupbox = (GroupBox) getDescendantWithID(24);

        mSwitchToGroupbox.setValue(danger.system.Preferences.getBooleanValue("SWITCHTOENABLED", false) ? 1 : 0);

      mSwitchToProfilePopup = (ProfilePopupMenu) getDescendantWithID(25);
      // Picking a profile here sends event 13003 back to this window, handled in receiveEvent.
      mSwitchToProfilePopup.setItemEvent(13003, this);

        mSwitchToProfilePopup.setProfileByName(danger.system.Preferences.getStringValue("SWITCHTOPROFILE"));

      mSwitchToTimeEditor = (DateTimeEditor) getDescendantWithID(27);

        Date switchToDate = new Date();
        // The default value is 60*60*22 = 79200; restoreDefaults uses the same number.
        switchToDate.setTime(danger.system.Preferences.getIntValue("SWITCHTOTIME", 60 * 60 * 22));
        mSwitchToTimeEditor.setDate(switchToDate);

        // Switch Back
        mSwitchBackCheckbox = (CheckBox) getDescendantWithID(28);
        mSwitchBackGroupbox = (GroupBox) getDescendantWithID(29);
        mSwitchBackGroupbox.setValue(danger.system.Preferences.getBooleanValue("SWITCHBACKENABLED", false) ? 1 : 0);

      mSwitchBackProfilePopup = (ProfilePopupMenu) getDescendantWithID(30);
        mSwitchBackProfilePopup.setProfileByName(danger.system.Preferences.getStringValue("SWITCHBACKPROFILE"));

        Date switchBackDate = new Date();
        // The default value is 60*450 = 27000, matching restoreDefaults.
        switchBackDate.setTime(danger.system.Preferences.getIntValue("SWITCHBACKTIME", 60 * 450));

      mSwitchBackTimeEditor = (DateTimeEditor) getDescendantWithID(32);
        mSwitchBackTimeEditor.setDate(switchBackDate);

      // Every Week
      mEveryWeekGroupbox = (GroupBox) getDescendantWithID(34);
        mEveryWeekGroupbox.setValue(danger.system.Preferences.getBooleanValue("WEEKSCHEDENABLED", false) ? 1 : 0);
        mSwitchToWeekProfilePopup = (ProfilePopupMenu) getDescendantWithID(39);
        mSwitchToWeekProfilePopup.setProfileByName(danger.system.Preferences.getStringValue("WEEKSCHEDPROFILE"));
        
      // The double cast goes through Object because the found descendant's static type cannot be
      // cast to RadioGroup directly.
      mWeekendRadioButtons = (RadioGroup) (Object) getDescendantWithID(35);
        mWeekendRadioButtons.setValue(danger.system.Preferences.getIntValue("WEEKSCHEDVALUE", 0));

      update();

  }

    int getPrefsSubMenuItemID()
    {
        return 11;
    }

    /**
     * Registration here is paired with the unregister in hide, so profile-change events are only
     * asked for while the window is shown.
     */
    public void show()
    {
        super.show();

        EventManager.registerForProfileChangedEvent(this);

    }

    public void hide()
    {
        super.hide();

        EventManager.unregisterForProfileChangedEvent(this);
    }

	/**
	 * Same check as the start of save, but uses the no-UI rename check, so it can answer without
	 * showing anything.
	 */
	boolean canSave() {
        if (mProfileEditWindow != null &&
            mProfileEditWindow.isVisible())
        {
            if (!mProfileEditWindow.checkRenameCurrentProfileNoUI())
            {
                return false;
            }
        }

        return true;
	}


	/**
	 * Returns false before writing anything when the open edit window refuses the rename.
	 * Otherwise it saves the gallery, writes every scheduling key that onDecoded reads, and only
	 * then calls SysApp.resetMuteAlarms.
	 */
	boolean save()
    {
        if (mProfileEditWindow != null &&
            mProfileEditWindow.isVisible())
        {
            if (!mProfileEditWindow.checkRenameCurrentProfile())
            {
                return false;
            }
        }

        Profile profile = ProfileGallery.getCurrent();
        // Sets the current profile again by its own name before ProfileGallery.save runs.
        ProfileGallery.setCurrent(profile.getName());

        ProfileGallery.save();

        // pending ringtone
        int ringToneID = 0;
        RingToneObject ringTone = mPendingRingtonePicker.getRingTone();

        if (ringTone != null)
        {
            ringToneID = ringTone.getID();
        }

        // A picker holding no ringtone is stored as 0, the same value onDecoded reads back as
        // "none".
        danger.system.Preferences.setIntValue("PENDINGRING", ringToneID);

        danger.system.Preferences.setIntValue("PENDINGRINGSECONDS", getPendingRingSecondsFromUI());


        // Switch On
        boolean booleanTemp = false;
        // A group box value greater than 0 counts as enabled, matching the 1 or 0 that onDecoded
        // sets.
        if (mSwitchToGroupbox.getValue() > 0)
        {
            booleanTemp = true;
        }

        danger.system.Preferences.setBooleanValue("SWITCHTOENABLED", booleanTemp);

        danger.system.Preferences.setStringValue("SWITCHTOPROFILE",
                                                 mSwitchToProfilePopup.getProfileName());

        danger.system.Preferences.setIntValue("SWITCHTOTIME",
                                              mSwitchToTimeEditor.getDate().getTime());

        // Switch Back
        booleanTemp = false;
        if (mSwitchBackGroupbox.getValue() > 0)
        {
            booleanTemp = true;
        }

        danger.system.Preferences.setBooleanValue("SWITCHBACKENABLED", booleanTemp);

        danger.system.Preferences.setStringValue("SWITCHBACKPROFILE",
                                                 mSwitchBackProfilePopup.getProfileName());

        danger.system.Preferences.setIntValue("SWITCHBACKTIME",
                                              mSwitchBackTimeEditor.getDate().getTime());

        // Every week
        booleanTemp = false;
        if (mEveryWeekGroupbox.getValue() > 0)
        {
            booleanTemp = true;
        }

        danger.system.Preferences.setBooleanValue("WEEKSCHEDENABLED", booleanTemp);

        danger.system.Preferences.setStringValue("WEEKSCHEDPROFILE",
                                                 mSwitchToWeekProfilePopup.getProfileName());

        danger.system.Preferences.setIntValue("WEEKSCHEDVALUE",
                                              mWeekendRadioButtons.getValue());

        SysApp.resetMuteAlarms();

        return true;
    }

    /**
     * Resets the gallery and the schedule controls to the defaults onDecoded uses. It writes no
     * preference keys itself, so the stored schedule changes only when save runs.
     */
    void restoreDefaults() {

        ProfileGallery.resetDefaults();

        mSwitchToGroupbox.setValue(0);

        Date switchToDate = new Date();
        Date switchBackDate = new Date();
        switchToDate.setTime(60 * 60 * 22);
        switchBackDate.setTime(60 * 450);

        mSwitchToTimeEditor.setDate(switchToDate);
        mSwitchBackTimeEditor.setDate(switchBackDate);

        mEveryWeekGroupbox.setValue(0);
        mWeekendRadioButtons.setValue(0);

        update();
    }

	/**
	 * Reloads only the profile gallery; the schedule controls keep whatever the user has entered.
	 */
	boolean revert() {

        ProfileGallery.load();
        update();

        return true;
	}

    /**
     * Reloads all four profile popups before reading the current profile, so new or renamed
     * profiles show in each of them.
     */
    void update()
    {
        mProfilePopup.reloadProfiles();
        mSwitchToProfilePopup.reloadProfiles();
        mSwitchBackProfilePopup.reloadProfiles();	
        mSwitchToWeekProfilePopup.reloadProfiles();	

        Bitmap bbitmap = null;

        Profile profile = ProfileGallery.getCurrent();
        mProfilePopup.setProfile(profile);

        // The overall icon follows the loudest of the three volumes. The index is m * 5 / (max +
        // 1): with a max of 7, m = 7 gives 35 / 8 = 4, the loudest icon, and m = 1 gives 5 / 8 =
        // 0. While m does not exceed getMaxVolume, the index stays below 5.
        int m = Math.max(profile.getForegroundVolume(), Math.max(profile.getBackgroundVolume(), profile.getSystemVolume()));
        if(m == 0)
            bbitmap = mIconMute;
        else 
            bbitmap = mSpeakerIcons[m * mSpeakerIcons.length / (profile.getMaxVolume() + 1)];
            
        mMaxVolumeView.setImage(bbitmap);
        
        if (profile.allowBuzz()) {
            mBuzzView.setImage(mIconBuzz);
        }
        else {
            mBuzzView.setImage(null);
        }

        if (profile.allowFlash()) {
            mFlashView.setImage(mIconFlash);
        }
        else {
            mFlashView.setImage(null);
        }

        m = profile.getForegroundVolume();
        bbitmap = m == 0 ? mIconMute : mSpeakerIcons[m * mSpeakerIcons.length / (profile.getMaxVolume() + 1)];
        mPriorityVolumeView.setImage(bbitmap);

        m = profile.getBackgroundVolume();
        bbitmap = m == 0 ? mIconMute : mSpeakerIcons[m * mSpeakerIcons.length / (profile.getMaxVolume() + 1)];
        mBackgroundVolumeView.setImage(bbitmap);

        m = profile.getSystemVolume();
        bbitmap = m == 0 ? mIconMute : mSpeakerIcons[m * mSpeakerIcons.length / (profile.getMaxVolume() + 1)];
        mSystemVolumeView.setImage(bbitmap);
        
        // The titles come from three string pairs: weekly schedule off, weekly schedule on with
        // radio value 0, or weekly schedule on with any other radio value.
        if (mEveryWeekGroupbox.getValue() == 0)
        {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(103));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(106));
        }
        else if (mWeekendRadioButtons.getValue() == 0)
        {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(104));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(108));
        }
        else
        {
            mSwitchToCheckbox.setTitle(Launcher.sMe.getString(105));
            mSwitchBackCheckbox.setTitle(Launcher.sMe.getString(109));
        }
        
        updateSwitchBackProfilePopup();
        mSwitchToGroupbox.setValue(mSwitchToGroupbox.getValue());
    }

    /**
     * Passes the main popup's value, not a Profile, to showProfile, so the edit window opens on
     * the entry selected there.
     */
    void editProfiles()
    {
        if (mProfileEditWindow == null) {
            mProfileEditWindow = new ProfileEditWindow(this);
        }

        int profile = mProfilePopup.getValue();

        mProfileEditWindow.showProfile(profile);
        mProfileEditWindow.show();

    }

    /**
     * Allows at most 5 profiles. When the gallery already holds 5 or more, it shows an alert with
     * the limit put into its message and returns true, so the caller stops.
     */
    static boolean checkTooManyProfiles(Listener listener) {
	    if (ProfileGallery.getSize() >= 5) {
            AlertWindow alert = Launcher.sMe.getAlert(195, listener);
            alert.setMessageFormatText(Integer.toString(5));
            alert.show();
            return true;
        }
        else {
            return false;
        }
    }

  void newProfile() {

      Profile profile = ProfileGallery.getCurrent();

      // Puts the popup back on the current profile before the limit check, so this happens even
      // when the new profile is refused.
      mProfilePopup.setProfile(profile);

      if (checkTooManyProfiles(this)) {
          return;
      }

        if (mProfileEditWindow == null) {
            mProfileEditWindow = new ProfileEditWindow(this);
        }
        mProfileEditWindow.show();
        mProfileEditWindow.newProfile();
  }

  /**
   * Turns popup item IDs into seconds: 1 gives 120, 2 gives 300, and any other ID gives 600.
   */
  private final int getPendingRingSecondsFromUI()
  {
      int pendingRingSeconds;

      switch (mPendingRingSecondsPopup.getValueAsItemID())
      {
          case 1:
              pendingRingSeconds = 60 * 2;
              break;
          case 2:
              pendingRingSeconds = 60 * 5;
              break;
          default:
              pendingRingSeconds = 60 * 10;
              break;
      }

      return pendingRingSeconds;
  }

    /**
     * Reverse of getPendingRingSecondsFromUI, except that any stored value other than 120 or 300
     * selects item 3. For example, a stored 450 shows as item 3 and the next save writes 600.
     */
    private final void setPendingRingSecondsInUI(int pendingRingSeconds)
    {
        int selected;

        switch (pendingRingSeconds)
        {
            case 60 * 2:
                selected = 1;
                break;
            case 60 * 5:
                selected = 2;
                break;
            default:
                selected = 3;
                break;
        }

        mPendingRingSecondsPopup.setValueWithItemID(selected);
    }

  private final void updateSwitchBackProfilePopup()
  {
  }

  /**
   * Events not listed below go to the superclass through the default branch.
   */
  public boolean receiveEvent(Event e) {
      switch(e.type) {
      //  direct mapping of user events from UI components
          default:
              return super.receiveEvent(e);

      case -46:
          update();
          return true;

      case 13003:
          updateSwitchBackProfilePopup();      
          return true;

      case kEvent_UpdateMainProfile:
          // Expects the event's argument to be a Profile; the cast throws on any other type.
          Profile profile = (Profile)(e.argument);
          ProfileGallery.setCurrent(profile.getName());
          update();
          return true;
      // This code is the extra event that onDecoded attaches to the main profile popup.
      case 32797:
          newProfile();
          return true;

      case 32808:
          editProfiles();
          return true;

      case 32838:
          update();
          return true;
      }
  }

  void askRestoreDefaults()
  {
      Launcher.sMe.showAlert(196, this);
  }

    /**
     * Only records this instance in the static field; the controls are set up later, in onDecoded.
     */
    public SoundWindow()
    {
        s_soundWindow = this;
    }
}
