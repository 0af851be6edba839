package danger.system;

import danger.app.Event;
import danger.audio.Profile;
import danger.audio.ProfileGallery;
import danger.ui.DialogWindow;
import danger.ui.PopupMenu;
import danger.ui.Slider;

/**
 * The floating sound controls (system dialog -9510): the sound profile in use (popup 1) and its
 * volume for calls and alarms (slider 2, 0 to 10 for 0 to 100); isActive() while one is showing.
 */
public class
SoundControlsWindow
extends DialogWindow
{
    static final int kEventProfile = 1;
    static final int kEventVolume = 2;

    public static boolean isActive() { return sActive; }

    public void
    onDecoded()
    {
        mProfiles = (PopupMenu)getDescendantWithID(1);
        mVolume = (Slider)getDescendantWithID(2);
        for (int i = 0; i < ProfileGallery.getSize(); i++)
            mProfiles.addItem(ProfileGallery.get(i).getName(), kEventProfile, i, null, this);
        showCurrent();
    }

    void
    showCurrent()
    {
        Profile p = ProfileGallery.getCurrent();
        for (int i = 0; i < ProfileGallery.getSize(); i++)
            if (ProfileGallery.get(i) == p)
                mProfiles.setValue(i);
        mVolume.setValue(p.getForegroundVolume() / 10);
    }

    /** A profile chosen becomes the one in use; a volume set is kept in the profile. */
    public boolean
    receiveEvent(Event e)
    {
        switch (e.type)
        {
            case kEventProfile:
                ProfileGallery.setCurrent(ProfileGallery.get(e.data).getName());
                showCurrent();
                return true;
            case kEventVolume:
                ProfileGallery.getCurrent().setForegroundVolume(e.data * 10);
                ProfileGallery.save();
                return true;
        }
        return super.receiveEvent(e);
    }

    public void
    show()
    {
        sActive = true;
        super.show();
    }

    public void
    hide()
    {
        sActive = false;
        super.hide();
    }

    private PopupMenu mProfiles;
    private Slider mVolume;
    private static boolean sActive;
}
